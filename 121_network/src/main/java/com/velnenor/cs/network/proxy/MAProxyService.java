package com.velnenor.cs.network.proxy;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.network.NetworkPreferences;
import com.velnenor.cs.osgi.preferences.PreferenceKey;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Holds four selectors (direct, auto, manual and the active one) and installs the active one as
 * the JVM-wide default. The HTTP and HTTPS config types track which stored list feeds the active
 * selector for each protocol.
 */
class MAProxyService
    implements ProxyService
{
    static final String PREF_SCOPE_PATH = "configuration/proxy";
    static final String PROPERTY_AUTO = ProxyConfigType.CONFIG_AUTO.toString();
    static final String PROPERTY_MANUAL = ProxyConfigType.CONFIG_MANUAL.toString();

    public static final PreferenceKey<String> HTTP_PROXY_SERVER = NetworkPreferences.HTTP_PROXY_SERVER;
    public static final PreferenceKey<Integer> HTTP_PROXY_PORT = NetworkPreferences.HTTP_PROXY_PORT;
    public static final PreferenceKey<Boolean> HTTP_PROXY_ENABLED = NetworkPreferences.HTTP_PROXY_ENABLED;
    public static final PreferenceKey<String> HTTP_PROXY_CONFIG = NetworkPreferences.HTTP_PROXY_CONFIG;

    public static final PreferenceKey<Boolean> HTTPS_PROXY_ENABLED = NetworkPreferences.HTTPS_PROXY_ENABLED;
    public static final PreferenceKey<String> HTTPS_PROXY_SERVER = NetworkPreferences.HTTPS_PROXY_SERVER;
    public static final PreferenceKey<Integer> HTTPS_PROXY_PORT = NetworkPreferences.HTTPS_PROXY_PORT;
    public static final PreferenceKey<String> HTTPS_PROXY_CONFIG = NetworkPreferences.HTTPS_PROXY_CONFIG;

    /**
     * After this many authentication requests, the authenticator returns null without asking the
     * provider. The count resets on every provider change and every use* call.
     */
    private static final int MAX_NBR_FAILED_PROXY_LOGIN_ATTEMPTS = 5;
    private final static LoggerInterface aLogger = LoggingHandler.createLogger();

    private IPreferencesService aPrefService;

    /**
     * Set once the finder has been queried, so later useAuto calls reuse the cached auto list.
     * Only useAutoRefresh forces a new query.
     */
    private boolean aAutoListLoaded = false;

    private URL[] aTestURLs;
    /** HTTP proxy config type */
    private ProxyConfigType aHttpConfigType;
    /** HTTPS proxy config type */
    private ProxyConfigType aHttpsConfigType;

    private int aLoginAttemptCounter;

    /**
     * Guards every public operation except getCurrentConfig. It is set before loadInternal runs,
     * because loadInternal calls the use* methods, which call checkConfigured.
     */
    private boolean aInititated = false;

    private ProxyLoginDataProvider aProxyLoginProvider;
    private ProxySelector aDefaultProxy;

    // Internal proxy selector used for the default proxy connection
    private MAProxySelector aDirectProxy;
    // Internal proxy selector used during automatic configuration
    private MAProxySelector aAutoProxy;
    // Internal proxy selector used during manual configuration
    private MAProxySelector aManualProxy;
    // Proxy selector used by the connection framework
    private MAProxySelector aProxyConfig;
    /* Proxy finder interface */
    private ProxyFinder aFinder;
    /* Internal preferences storage */
    private Preferences aPrefs;

    /**
     * Used internally by the proxy service factory. Related preferences are always taken
     * from the Platform.getPreferencesService().getRootNode().node(
     * 			aProxyService.PREF_SCOPE_PATH) preferences node
     */
    public MAProxyService(ProxyFinder finder, IPreferencesService prefService, Preferences prefs)
    {
        // Only the preferences service and the finder are checked; a null prefs node fails later,
        // on the first put in configure.
        super();

        if (prefService == null)
        {
            throw new IllegalArgumentException("preferences service cannot be null");
        }
        if (finder == null)
        {
            throw new IllegalArgumentException("proxy finder cannot be null");
        }

        aPrefService = prefService;
        aPrefs = prefs;
        aFinder = finder;

        /*
         * Save the original default proxy for later usage in order to filter the
         * automatically found proxies
         */
        aDefaultProxy = ProxySelector.getDefault();

        List<Proxy> defaultList = new ArrayList<Proxy>();
        defaultList.add(Proxy.NO_PROXY);

        // All four selectors share the same one-element NO_PROXY list instance, so each starts out
        // direct.
        aDirectProxy = new MAProxySelector( defaultList, aDefaultProxy);
        aProxyConfig = new MAProxySelector( defaultList, aDefaultProxy);
        aAutoProxy = new MAProxySelector( defaultList, aDefaultProxy);
        aManualProxy = new MAProxySelector( defaultList, aDefaultProxy);

        // The active selector is installed at once, so connections made before configure go
        // direct.
        ProxySelector.setDefault(aProxyConfig);

        // Any stored value other than the AUTO or MANUAL enum name, including the key default, is
        // read as DIRECT.
        String configType = getAsString(HTTP_PROXY_CONFIG);
        if (PROPERTY_AUTO.equals(configType))
        {
            aHttpConfigType = ProxyConfigType.CONFIG_AUTO;
        } else
        {
            if (PROPERTY_MANUAL.equals(configType))
            {
                aHttpConfigType = ProxyConfigType.CONFIG_MANUAL;
            } else
            {
                aHttpConfigType = ProxyConfigType.CONFIG_DIRECT;
            }
        }

        configType = getAsString(HTTPS_PROXY_CONFIG);
        if (PROPERTY_AUTO.equals(configType))
        {
            aHttpsConfigType = ProxyConfigType.CONFIG_AUTO;
        } else
        {
            if (PROPERTY_MANUAL.equals(configType))
            {
                aHttpsConfigType = ProxyConfigType.CONFIG_MANUAL;
            } else
            {
                aHttpsConfigType = ProxyConfigType.CONFIG_DIRECT;
            }
        }
    }

    /**
     * Configures the proxy service. Once configured the proxy settings are
     * loaded from the underlying preferences service.
     * 
     * <p>
     * The method does nothing if the proxy service has already been configured.
     * 
     * @param resolvers
     *            the array of proxy resolvers used internally by the proxy
     *            finder to find 3rd party proxy found proxy lists. Can be null
     *            if no 3rd party proxy resolvers are present.
     *            
     * @param testURLs
     *            the array of URLs that are used internally for proxy resolution. 
     *            Cannot be null.  
     * 
     * @exception IllegalArgumentException
     *            if testURLs is null          
     * 
     * @see ProxyService#configure(ProxyResolver[], URL...)
     */
    @Override
    public void configure(ProxyResolver[] resolvers, URL... testURLs)
    {
        if (aInititated)
        {
            return;
        }

        if (testURLs == null)
        {
            throw new IllegalArgumentException("test urls cannot be null");
        }

        // The resolvers are added before the guard flag is set. A second configure call returns
        // early and never adds more resolvers.
        aFinder.addResolvers(resolvers);
        aTestURLs = testURLs;
        aInititated = true;

        // Persisted settings are applied only now, since auto mode needs the test URLs.
        loadInternal();

        return;
    }

    @Override
    public ProxyLoginDataProvider getProxyLoginDataProvider()
    {
        checkConfigured();
        return aProxyLoginProvider;
    }

    /**
     * Proxy login information provider for the proxy service. The provider is
     * called by the proxy service whenever a proxy login dialog should be
     * displayed
     * 
     * @param provider
     *            the new proxy login provider for the proxy service.
     */
    @Override
    public void setProxyLoginDataProvider(ProxyLoginDataProvider provider)
    {
        checkConfigured();

        // The counter resets even when the same provider is passed again, which re-enables
        // prompting after five failed attempts.
        aLoginAttemptCounter = 0;

        if (provider == aProxyLoginProvider)
        {
            return;
        }
        aProxyLoginProvider = provider;
        // This replaces the JVM-wide Authenticator. The callback reads the aProxyLoginProvider
        // field on each request, not the provider passed here.
        Authenticator.setDefault(new Authenticator()
        {
            @Override
            protected PasswordAuthentication getPasswordAuthentication()
            {
                aLogger.debug("Proxy password authorization is needed:");
                aLogger.debug("\tHost: " + getRequestingHost());
                aLogger.debug("\tSite: " + getRequestingSite());
                aLogger.debug("\tPort: " + getRequestingPort());
                aLogger.debug("\tProtocol: " + getRequestingProtocol());
                aLogger.debug("\tPrompt: " + getRequestingPrompt());
                aLogger.debug("\tScheme: " + getRequestingScheme());
                aLogger.debug("\tURL: " + getRequestingURL());
                aLogger.debug("\tType: " + getRequestorType());

                if (getRequestorType() != Authenticator.RequestorType.PROXY)
                {
                    return null;
                }

                // The counter is bumped before the checks. For example, the sixth request returns
                // null even if the provider would answer.
                aLoginAttemptCounter++;

                if ((aProxyLoginProvider == null) || (aLoginAttemptCounter > MAX_NBR_FAILED_PROXY_LOGIN_ATTEMPTS))
                {
                    return null;
                }
                final ProxyLoginData loginData = aProxyLoginProvider.getProxyLoginData();
                if ((loginData == null) || (loginData.isCancelled()))
                {
                    return null;
                }

                // getLoginPassword must not return null here, as the ProxyLoginData contract
                // states.
                return new PasswordAuthentication(loginData.getLoginName(), loginData.getLoginPassword());
            }
        });
    }

    /**
     * Configures a manual configuration to use non-proxy connectivity for the
     * corresponding protocol.
     * 
     * @param protocol
     *            the protocol to store as use direct
     * 
     * @see #useManual(String, List)
     * @see #useAuto(String)
     * @see ProxyService#PROTOCOL_HTTP
     * @see ProxyService#PROTOCOL_HTTPS
     */
    @Override
    public void useDirect(String protocol)
    {
        checkConfigured();

        aLoginAttemptCounter = 0;

        // Update proxy configuration
        if (PROTOCOL_HTTP.equalsIgnoreCase(protocol))
        {
            aHttpConfigType = ProxyConfigType.CONFIG_DIRECT;
            aProxyConfig.setHttpProxies(aDirectProxy.getHttpProxies());
            // Update external preferences
            aPrefs.putBoolean(HTTP_PROXY_ENABLED.getKey(), false);
            aPrefs.put(HTTP_PROXY_CONFIG.getKey(), aHttpConfigType.toString());
            // Update SSL proxy if appropriate
            if (aHttpsConfigType == ProxyConfigType.CONFIG_AUTO)
            {
                // While HTTPS is in AUTO, it mirrors whatever list HTTP uses, so a change to HTTP
                // is pushed to the SSL side as well.
                aProxyConfig.setSSLProxies(aDirectProxy.getHttpProxies());
            }
        } else if (PROTOCOL_HTTPS.equalsIgnoreCase(protocol))
        {
            aHttpsConfigType = ProxyConfigType.CONFIG_DIRECT;
            aProxyConfig.setSSLProxies(aDirectProxy.getSSLProxies());
            // Update external preferences
            aPrefs.putBoolean(HTTPS_PROXY_ENABLED.getKey(), false);
            aPrefs.put(HTTPS_PROXY_CONFIG.getKey(), aHttpsConfigType.toString());
        }

        // A protocol other than http or https only logs this line and reinstalls the selector;
        // nothing else changes.
        aLogger.info("ProxyService DIRECT for " + protocol);

        // Update default proxy config
        ProxySelector.setDefault(aProxyConfig);
    }

    /**
     * Configures an automatic configuration for the corresponding protocol. For
     * HTTP the underlying {@code ProxyFinder} is called to load the list of
     * automatic proxies if it hasn't been loaded yet. Once done the automatic
     * configuration is set to use the found proxies.
     * <p>
     * If the underlying proxy finder doesn't find a proxy the logic configures
     * the service to use no proxy.
     * 
     * @param protocol
     *            must be either {@link ProxyService#PROTOCOL_HTTP} or
     *            {@link ProxyService#PROTOCOL_HTTPS}
     * 
     * @see #useDirect(String)
     * @see #useAutoRefresh(String)
     * @see #useManual(String, List)
     * @see ProxyService#PROTOCOL_HTTP
     * @see ProxyService#PROTOCOL_HTTPS
     */
    @Override
    public void useAuto(String protocol)
    {
        checkConfigured();

        aLoginAttemptCounter = 0;

        if (PROTOCOL_HTTP.equalsIgnoreCase(protocol))
        {
            // The cached list is used unless useAutoRefresh has already forced a reload.
            // loadAutoList leaves the original default selector installed, and the setDefault call
            // at the end of this method restores it.
            loadAutoList(false);
            aHttpConfigType = ProxyConfigType.CONFIG_AUTO;
            aProxyConfig.setHttpProxies(aAutoProxy.getHttpProxies());
            // Update external preferences
            aPrefs.putBoolean(HTTP_PROXY_ENABLED.getKey(), true);
            aPrefs.put(HTTP_PROXY_CONFIG.getKey(), aHttpConfigType.toString());
            aLogger.info("ProxyService AUTO for " + protocol + aAutoProxy.getHttpProxies().toString());
            // Update also the AUTOMATIC SSL proxies if the SSL configuration is AUTO
            if (aHttpsConfigType == ProxyConfigType.CONFIG_AUTO)
            {
                aProxyConfig.setSSLProxies(aAutoProxy.getHttpProxies());
            }
        } else if (PROTOCOL_HTTPS.equalsIgnoreCase(protocol))
        {
            aHttpsConfigType = ProxyConfigType.CONFIG_AUTO;

            // HTTPS auto takes the active HTTP list, whichever mode produced it, not the finder's
            // https result.
            aProxyConfig.setSSLProxies(aProxyConfig.getHttpProxies());
            aAutoProxy.setSSLProxies(aProxyConfig.getHttpProxies());

            // Update external preferences
            aPrefs.putBoolean(HTTPS_PROXY_ENABLED.getKey(), true);
            aPrefs.put(HTTPS_PROXY_CONFIG.getKey(), aHttpsConfigType.toString());

            aLogger.info("ProxyService AUTO for " + protocol + aAutoProxy.getSSLProxies().toString());
        }

        // Update default proxy config
        ProxySelector.setDefault(aProxyConfig);
    }

    /**
     * A version of {@code useAuto(String)} that resets already stored proxy
     * resolution cache prior invoking the actual proxy resolution request.
     * 
     * @param protocol
     *            must be either {@link ProxyService#PROTOCOL_HTTP} or
     *            {@link ProxyService#PROTOCOL_HTTPS}
     * 
     * @see #useDirect(String)
     * @see #useAuto(String)
     * @see #useManual(String, List)
     * @see ProxyService#PROTOCOL_HTTP
     * @see ProxyService#PROTOCOL_HTTPS
     */
    @Override
    public void useAutoRefresh(String protocol)
    {
        checkConfigured();
        // The forced reload rebuilds the auto list. The useAuto call that follows then sees it as
        // already loaded and does not query again.
        loadAutoList(true);
        useAuto(protocol);
    }

    /**
     * Configures a manual configuration to use the given list of proxies. The
     * current proxy list configuration (if any) is set to the new proxy list.
     * 
     * @param protocol
     *            the protocol to store the manual proxy list
     * 
     * @param proxyList
     *            the proxy list to use. Cannot be {@code null}
     * 
     * @exception IllegalArgumentException
     *                if the proxy list is null
     * 
     * @see #useAuto(String)
     * @see #useDirect(String)
     * @see ProxyService#PROTOCOL_HTTP
     * @see ProxyService#PROTOCOL_HTTPS
     */
    @Override
    public void useManual(String protocol, List<Proxy> proxyList)
    {
        checkConfigured();

        if (proxyList == null)
        {
            throw new IllegalArgumentException("proxy config cannot be null");
        }

        aLoginAttemptCounter = 0;

        // Update proxy configuration
        if (PROTOCOL_HTTP.equalsIgnoreCase(protocol))
        {
            aHttpConfigType = ProxyConfigType.CONFIG_MANUAL;
            aManualProxy.setHttpProxies(proxyList);
            aProxyConfig.setHttpProxies(aManualProxy.getHttpProxies());

            // Update external preferences
            InetSocketAddress inSockAddr = (InetSocketAddress)proxyList.get(0).address();
            // getHostName may perform a reverse lookup when the address was created from an IP.
            final String host = inSockAddr.getHostName();
            final int port = inSockAddr.getPort();

            aPrefs.putBoolean(HTTP_PROXY_ENABLED.getKey(), true);
            aPrefs.put(HTTP_PROXY_CONFIG.getKey(), aHttpConfigType.toString());
            aPrefs.put(HTTP_PROXY_SERVER.getKey(), host);
            aPrefs.putInt(HTTP_PROXY_PORT.getKey(), port);

            aLogger.info("ProxyService MANUAL for " + protocol + aManualProxy.getHttpProxies().toString());
            // Update also the MANUAL SSL proxies if the SSL configuration is AUTO
            if (aHttpsConfigType == ProxyConfigType.CONFIG_AUTO)
            {
                aProxyConfig.setSSLProxies(aManualProxy.getHttpProxies());
            }

        } else if (PROTOCOL_HTTPS.equalsIgnoreCase(protocol))
        {
            aHttpsConfigType = ProxyConfigType.CONFIG_MANUAL;
            aManualProxy.setSSLProxies(proxyList);
            aProxyConfig.setSSLProxies(aManualProxy.getSSLProxies());

            // Update external preferences
            InetSocketAddress inSockAddr = (InetSocketAddress)proxyList.get(0).address();
            final String host = inSockAddr.getHostName();
            final int port = inSockAddr.getPort();
            aPrefs.putBoolean(HTTPS_PROXY_ENABLED.getKey(), true);
            aPrefs.put(HTTPS_PROXY_CONFIG.getKey(), aHttpsConfigType.toString());
            aPrefs.put(HTTPS_PROXY_SERVER.getKey(), host);
            aPrefs.putInt(HTTPS_PROXY_PORT.getKey(), port);

            aLogger.info("ProxyService MANUAL for " + protocol + aManualProxy.getSSLProxies().toString());
        }

        // Update default proxy config
        ProxySelector.setDefault(aProxyConfig);
    }

    /**
     * Returns the proxy list for the given protocol and proxy config type
     * 
     * @param type
     *            the proxy configuration type for which to return the current
     *            proxy list, cannot be {@code null}
     * @param protocol
     *            the protocol to check, cannot be null
     * 
     * @return the proxy list for the given protocol. Any protocol other than
     *         {@link ProxyService#PROTOCOL_HTTP} returns the HTTPS list.
     * 
     * @see ProxyService#PROTOCOL_HTTP
     * @see ProxyService#PROTOCOL_HTTPS
     * 
     * @exception IllegalArgumentException
     *                if the protocol is null or zero length or if the type
     *                is null
     */
    @Override
    public List<Proxy> getConfig(ProxyConfigType type, String protocol)
    {
        checkConfigured();

        if ((protocol == null) || (protocol.length() == 0))
        {
            throw new IllegalArgumentException("protocol cannot be null or zero length");
        }
        if (type == null)
        {
            throw new IllegalArgumentException("proxy config type cannot be null");
        }

        // The match is case-sensitive, unlike in the use* methods. For example, "HTTP" is routed
        // to the HTTPS list.
        if (protocol.equals(PROTOCOL_HTTP))
        {
            return getHttpConfig(type);
        } else
        {
            return getHttpsConfig(type);
        }
    }

    private List<Proxy> getHttpConfig(ProxyConfigType type)
    {
        switch (type) {
            case CONFIG_AUTO :
                return aAutoProxy.getHttpProxies();
            case CONFIG_MANUAL :
                return aManualProxy.getHttpProxies();
            case CONFIG_DIRECT :
                return aDirectProxy.getHttpProxies();
            default:
                break;
        }

        throw new IllegalArgumentException("unknown configuration type: " + type.toString());
    }

    private List<Proxy> getHttpsConfig(ProxyConfigType type)
    {
        switch (type) {
            case CONFIG_AUTO :
                return aAutoProxy.getSSLProxies();
            case CONFIG_MANUAL :
                return aManualProxy.getSSLProxies();
            case CONFIG_DIRECT :
                // The direct list is the shared NO_PROXY list, so the HTTP getter serves both
                // protocols.
                return aDirectProxy.getHttpProxies();
            default:
                break;
        }

        throw new IllegalArgumentException("unknown configuration type: " + type.toString());
    }

    /**
     * Returns the current proxy configuration type for the corresponding
     * protocol
     * 
     * @param protocol
     *            the protocol to check for
     * 
     * @return the current active configuration type, null if the protocol
     *         parameter is invalid
     */
    @Override
    public ProxyConfigType getCurrentConfig(String protocol)
    {
        // A null protocol throws NullPointerException. An unrecognised protocol returns null.
        if (protocol.equalsIgnoreCase(PROTOCOL_HTTP))
        {
            return aHttpConfigType;
        }
        if (protocol.equalsIgnoreCase(PROTOCOL_HTTPS))
        {
            return aHttpsConfigType;
        }
        return null;
    }

    /*
     * Init (load or update) the automatic proxy list. Populate the automatic
     * proxy list by asking ProxyFinder to find proxies for the test URL.
     */
    private void loadAutoList(boolean force)
    {
        // Check for configuration saving or proxy auto-configuration
        if ((!aAutoListLoaded) || (force))
        {
            List<Proxy> autoProxyList = new ArrayList<Proxy>();
            // use the internal default proxy in order to bypass any proxy settings
            ProxySelector.setDefault(aDefaultProxy);

            // Generate a proxy list for each test url
            for (URL test : aTestURLs)
            {
                // This assumes find returns a mutable list. A null result, which the ProxyFinder
                // contract allows, is treated as an empty list.
                List<Proxy> foundList = aFinder.find(test);
                if (foundList == null)
                {
                    foundList = new ArrayList<Proxy>();
                }

                // Populate empty proxy list with non-proxy
                if (foundList.size() == 0)
                {
                    foundList.add(Proxy.NO_PROXY);
                }
                // Add protocol-specific proxy list
                String proto = test.getProtocol();
                // Protocols are matched exactly. A test URL of any other scheme is resolved and
                // then discarded. When several URLs share a scheme, the last one wins.
                if ("http".equals(proto))
                {
                    aAutoProxy.setHttpProxies(foundList);
                }
                if ("https".equals(proto))
                {
                    aAutoProxy.setSSLProxies(foundList);
                }
            }
            aAutoListLoaded = true;
        }
    }

    private boolean loadInternal()
    {
        int hostPort;

        List<Proxy> proxyList = null;
        // Read proxy settings from storage
        boolean httpProxyEnabled = getAsBoolean(HTTP_PROXY_ENABLED);
        String httpProxyConfig = getAsString(HTTP_PROXY_CONFIG);
        String httpProxyHost = getAsString(HTTP_PROXY_SERVER);
        proxyList = new ArrayList<Proxy>();

        // An empty host leaves the list empty, so a stored MANUAL config without a host falls back
        // to direct.
        if (httpProxyHost.length() > 0)
        {
            hostPort = getAsInt(HTTP_PROXY_PORT);
            InetSocketAddress inSockAddr = new InetSocketAddress(httpProxyHost, hostPort);
            proxyList.add(new Proxy(Proxy.Type.HTTP, inSockAddr));
        }
        if (httpProxyEnabled)
        {
            if (httpProxyConfig.equals(PROPERTY_AUTO))
            {
                useAuto(PROTOCOL_HTTP);
            } else if (httpProxyConfig.equals(PROPERTY_MANUAL) && !proxyList.isEmpty())
            {
                useManual(PROTOCOL_HTTP, proxyList);
            } else
            {
                useDirect(PROTOCOL_HTTP);
            }
        } else
        {
            useDirect(PROTOCOL_HTTP);
        }

        boolean httpsProxyEnabled = getAsBoolean(HTTPS_PROXY_ENABLED);
        String httpsProxyConfig = getAsString(HTTPS_PROXY_CONFIG);
        String httpsProxyHost = getAsString(HTTPS_PROXY_SERVER);

        // A stored HTTPS host is applied as manual first and then overridden by the enabled/config
        // branch below. That also rewrites the prefs keys, which are persisted only when save is
        // called.
        if (httpsProxyHost.length() > 0)
        {
            hostPort = getAsInt(HTTPS_PROXY_PORT);
            proxyList = new ArrayList<Proxy>();
            InetSocketAddress inSockAddr = new InetSocketAddress(httpsProxyHost, hostPort);
            proxyList.add(new Proxy(Proxy.Type.HTTP, inSockAddr));

            // Update internal proxy list
            useManual(PROTOCOL_HTTPS, proxyList);
        }
        if (httpsProxyEnabled)
        {
            if (httpsProxyConfig.equals(PROPERTY_AUTO))
            {
                useAuto(PROTOCOL_HTTPS);
            } else if (httpsProxyConfig.equals(PROPERTY_MANUAL) && !proxyList.isEmpty())
            {
                // If no HTTPS host is stored, this reuses the HTTP list built above; with no host
                // stored at all, HTTPS falls back to direct.
                useManual(PROTOCOL_HTTPS, proxyList);
            } else
            {
                useDirect(PROTOCOL_HTTPS);
            }
        } else
        {
            useDirect(PROTOCOL_HTTPS);
        }
        return true;
    }

    private boolean getAsBoolean(PreferenceKey<Boolean> key)
    {
        return aPrefService.getBoolean(key.getQualifier(), key.getKey(), key.getDefault(), null);
    }

    private String getAsString(PreferenceKey<String> key)
    {
        return aPrefService.getString(key.getQualifier(), key.getKey(), key.getDefault(), null);
    }

    private int getAsInt(PreferenceKey<Integer> key)
    {
        return aPrefService.getInt(key.getQualifier(), key.getKey(), key.getDefault(), null);
    }

    /**
     * Stores the current proxy settings to the underlying proxy settings
     * storage. Calling the method has no effect if the proxy service hasn't
     * been configured yet.
     * 
     * @return {@code true} if save was successful, otherwise {@code false}
     */
    @Override
    public boolean save()
    {
        if (!aInititated)
        {
            aLogger.debug("No configured proxy settings to save in the proxy service.");
            return false;
        }

        try
        {
            // Changes made by the use* methods sit in the prefs node only until this flush.
            aPrefs.flush();
        }
        catch (BackingStoreException e)
        {
            aLogger.info("Failed to persist proxy settings! " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Returns the proxy service proxy finder interface.
     * 
     * @return the {@code proxy finder} instance, cannot be {@code null}.
     */
    @Override
    public ProxyFinder getProxyFinder()
    {
        checkConfigured();
        return aFinder;
    }

    private void checkConfigured()
    {
        if (!aInititated)
        {
            throw new IllegalStateException("proxy service has not been configured");
        }
    }

}
