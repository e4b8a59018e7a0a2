/*
 * Declares the network bundle's preference keys as public static constants, each pairing a group
 * name, a key name, a default value and a scope type. Activator.start scans this class and
 * registers the defaults in the preference storage. URLConnectionProvider and
 * ConnectionTesterFactory then read the connection values back. Proxy settings come in matching
 * HTTP and HTTPS sets, and two server keys are taken from MAServerManager rather than declared
 * here.
 */
package com.velnenor.cs.network;

import com.velnenor.cs.network.proxy.ProxyService;
import com.velnenor.cs.network.server.MAServerManager;
import com.velnenor.cs.osgi.preferences.PreferenceKey;

/**
 * A database of all the network plug-in preferences to make them easy
 * identifiable.
 */
public class NetworkPreferences {

    /**
     * Group name shared by the three connection keys at the end of the class; the proxy keys use
     * the literal "proxy" group instead.
     */
    public static final String PREF_SCOPE_CONN = "network.connection"; //$NON-NLS-1$

    /**
     * The HTTP proxy server defaults to an empty string, the port to 8080 and the enabled flag to
     * false, all in CONFIG scope.
     */
    public static final PreferenceKey<String> HTTP_PROXY_SERVER = new PreferenceKey<String>(
                                                                      "proxy", //$NON-NLS-1$
                                                                      "http.proxy.server", //$NON-NLS-1$
                                                                      "", //$NON-NLS-1$
                                                                      PreferenceKey.ScopeType.CONFIG);

    public static final PreferenceKey<Integer> HTTP_PROXY_PORT = new PreferenceKey<Integer>(
                                                                     "proxy", //$NON-NLS-1$
                                                                     "http.proxy.port", //$NON-NLS-1$
                                                                     8080,
                                                                     PreferenceKey.ScopeType.CONFIG);

    public static final PreferenceKey<Boolean> HTTP_PROXY_ENABLED = new PreferenceKey<Boolean>(
                                                                        "proxy", //$NON-NLS-1$
                                                                        "http.proxy.enabled", //$NON-NLS-1$
                                                                        false,
                                                                        PreferenceKey.ScopeType.CONFIG);

    /**
     * The default is the toString text of ProxyService.ProxyConfigType.CONFIG_DIRECT, so the
     * config is kept as a String rather than as the enum value, and whatever reads it must work
     * from that text form.
     */
    public static final PreferenceKey<String> HTTP_PROXY_CONFIG = new PreferenceKey<String>(
                                                                      "proxy", //$NON-NLS-1$
                                                                      "http.proxy.config", //$NON-NLS-1$
                                                                      ProxyService.ProxyConfigType.CONFIG_DIRECT.toString(),
                                                                      PreferenceKey.ScopeType.CONFIG);

    /**
     * The HTTPS keys mirror the HTTP ones with the same defaults under separate key names, so the
     * two protocols can be configured apart.
     */
    public static final PreferenceKey<Boolean> HTTPS_PROXY_ENABLED = new PreferenceKey<Boolean>(
                                                                         "proxy", //$NON-NLS-1$
                                                                         "https.proxy.enabled", //$NON-NLS-1$
                                                                         false,
                                                                         PreferenceKey.ScopeType.CONFIG);

    public static final PreferenceKey<String> HTTPS_PROXY_SERVER = new PreferenceKey<String>(
                                                                       "proxy", //$NON-NLS-1$
                                                                       "https.proxy.server", //$NON-NLS-1$
                                                                       "", //$NON-NLS-1$
                                                                       PreferenceKey.ScopeType.CONFIG);

    public static final PreferenceKey<Integer> HTTPS_PROXY_PORT = new PreferenceKey<Integer>(
                                                                      "proxy", //$NON-NLS-1$
                                                                      "https.proxy.port", //$NON-NLS-1$
                                                                      8080,
                                                                      PreferenceKey.ScopeType.CONFIG);

    public static final PreferenceKey<String> HTTPS_PROXY_CONFIG = new PreferenceKey<String>(
                                                                       "proxy", //$NON-NLS-1$
                                                                       "https.proxy.config", //$NON-NLS-1$
                                                                       ProxyService.ProxyConfigType.CONFIG_DIRECT.toString(),
                                                                       PreferenceKey.ScopeType.CONFIG);

    /**
     * Reuses MAServerManager's own key objects instead of creating new ones, so both classes refer
     * to the same keys and the scan of this class in Activator.start can include them.
     */
    public static final PreferenceKey<Integer> MAX_NBR_SERVER_CONNECTIONS =
            MAServerManager.MAX_NBR_SERVER_CONNECTIONS;

    public static final PreferenceKey<String> SERVER_URL =
            MAServerManager.SERVER_URL;

    /**
     * Connect timeout in milliseconds, since URLConnectionProvider passes it to setConnectTimeout,
     * so 35000 means 35 seconds. ConnectionTesterFactory reads it once as the default timeout of
     * its cached tester, so later changes do not reach that tester.
     */
    public static final PreferenceKey<Integer> CONNECT_TIMEOUT =
            new PreferenceKey<Integer>(PREF_SCOPE_CONN,
                                       "connect.timeout", //$NON-NLS-1$
                                       35000,
                                       PreferenceKey.ScopeType.DEFAULT);

    /**
     * Read timeout in milliseconds, passed to setReadTimeout; 45000 lets a single blocking read
     * wait up to 45 seconds.
     */
    public static final PreferenceKey<Integer> READ_TIMEOUT =
            new PreferenceKey<Integer>(PREF_SCOPE_CONN,
                                       "read.timeout", //$NON-NLS-1$
                                       45000,
                                       PreferenceKey.ScopeType.DEFAULT);

    /**
     * Defaults to null, and URLConnectionProvider.configure sets a User-Agent header only when the
     * stored value is not null, leaving the connection's own header otherwise.
     */
    public static final PreferenceKey<String> USER_AGENT =
            new PreferenceKey<String>(PREF_SCOPE_CONN,
                                      "user.agent", //$NON-NLS-1$
                                      null,
                                      PreferenceKey.ScopeType.DEFAULT);

}
