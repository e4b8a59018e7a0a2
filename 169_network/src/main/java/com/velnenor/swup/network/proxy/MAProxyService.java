/*
 * Replaces the JVM-wide ProxySelector and default Authenticator with ones this service controls,
 * and offers cached proxy credentials through the ProxyCredentialsProvider it registers in OSGi.
 * The constructor captures the existing selector as a fallback, installs a NO_PROXY placeholder
 * and reads the stored configuration type. configure must then be called once; it stores the
 * resolvers and applies the saved preferences through setProxyConfig, which writes the preferences
 * and installs the direct, automatic or manual selector. Proxy challenges reach the Authenticator
 * installed by setProxyLoginDataProvider. It uses credentials cached per ProxyHost, or asks the
 * login provider, while proxyLoginFailed and proxyLoginSucceed adjust the cache and the retry
 * counter.
 */
package com.velnenor.swup.network.proxy;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.network.httpclient.DefaultProxyCredentials;
import com.velnenor.swup.network.httpclient.DefaultProxyHost;
import com.velnenor.swup.network.httpclient.api.ProxyCredentials;
import com.velnenor.swup.network.httpclient.api.ProxyCredentialsProvider;
import com.velnenor.swup.network.httpclient.api.ProxyHost;
import com.velnenor.swup.network.internal.NetworkErrorCodes;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Proxy service that owns the JVM-wide ProxySelector and default Authenticator, and also serves as
 * the ProxyCredentialsProvider registered in OSGi. Apart from the two deprecated credential
 * getters, no method is synchronized; the credentials map is a synchronized map, but the counters
 * have no locking of their own.
 */
class MAProxyService implements ProxyService, ProxyCredentialsProvider {

    private static final String FOUND_PROXY_CREDENTIALS = "Found proxy credentials for {}";
    private static final String PROXY = "proxy";

    public final static String PREF_SCOPE_PATH = "configuration/proxy";

    /**
     * These strings are compared with the stored HTTP_PROXY_CONFIG value; setProxyConfig writes
     * that value as the enum's toString, so the two always match.
     */
    public final static String PROPERTY_AUTO = ProxyConfigType.CONFIG_AUTO.toString();
    public final static String PROPERTY_MANUAL = ProxyConfigType.CONFIG_MANUAL.toString();

    /**
     * The keys are read through aPrefService with the "proxy" qualifier and their defaults, and
     * written into aPrefs by key alone.
     */
    public final static PreferenceKey<String> HTTP_PROXY_SERVER = new PreferenceKey<>(PROXY,
            "http.proxy.server", "", PreferenceKey.ScopeType.CONFIG);

    public final static PreferenceKey<Integer> HTTP_PROXY_PORT = new PreferenceKey<>(PROXY,
            "http.proxy.port", 8080, PreferenceKey.ScopeType.CONFIG);

    public final static PreferenceKey<Boolean> HTTP_PROXY_ENABLED = new PreferenceKey<>(PROXY,
            "http.proxy.enabled", Boolean.TRUE, PreferenceKey.ScopeType.CONFIG);

    /**
     * With no stored value this default makes the constructor choose CONFIG_AUTO.
     */
    public final static PreferenceKey<String> HTTP_PROXY_CONFIG = new PreferenceKey<>(PROXY,
            "http.proxy.config", ProxyService.ProxyConfigType.CONFIG_AUTO.toString(),
            PreferenceKey.ScopeType.CONFIG);

    /**
     * setProxyConfig removes all four https keys on every call; the manual branch gives https the
     * same proxy as http.
     */
    public final static PreferenceKey<Boolean> HTTPS_PROXY_ENABLED = new PreferenceKey<>(PROXY,
            "https.proxy.enabled", Boolean.FALSE, PreferenceKey.ScopeType.CONFIG);

    public final static PreferenceKey<String> HTTPS_PROXY_SERVER = new PreferenceKey<>(PROXY,
            "https.proxy.server", "", PreferenceKey.ScopeType.CONFIG);

    public final static PreferenceKey<Integer> HTTPS_PROXY_PORT = new PreferenceKey<>(PROXY,
            "https.proxy.port", 8080, PreferenceKey.ScopeType.CONFIG);

    public final static PreferenceKey<String> HTTPS_PROXY_CONFIG = new PreferenceKey<>(PROXY,
            "https.proxy.config", ProxyService.ProxyConfigType.CONFIG_DIRECT.toString(),
            PreferenceKey.ScopeType.CONFIG);

    /**
     * The check is "<=" and the counter rises before each prompt, so after a reset to 0 the
     * provider is asked up to 6 times (counter values 0 to 5).
     */
    private static final int MAX_NBR_FAILED_PROXY_LOGIN_ATTEMPTS = 5;
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final IPreferencesService aPrefService;
    /**
     * Set after the first AUTO application; later AUTO applications keep the current resolver
     * unless a refresh is requested.
     */
    private boolean aAutoPacLoaded = false;
    private ProxyConfigType aProxyConfigType;
    /**
     * The configuration type in use before the settings were last changed; starts as the stored
     * type.
     */
    private ProxyConfigType aPreviousProxyConfigType;

    /**
     * Reset only by setProxyConfig and setProxyLoginDataProvider, and not by a successful login.
     */
    private int aLoginAttemptCounter;

    private static final int MAX_NBR_FAILED_AUTO_PROXY_LOGIN_ATTEMPTS = 2;
    /**
     * Raised by proxyLoginFailed and reset by proxyLoginSucceed. Cached credentials are offered
     * while it is 0, 1 or 2; at 3 the cache entry is dropped and the count starts again.
     */
    private int aAutoLoginAttemptCounter;

    /**
     * aInititated is to protect against callers ignoring the contract of to always call configure.
     */
    private boolean aInititated = false;

    private ProxyLoginDataProvider aProxyLoginProvider;
    /**
     * The selector in place before construction. Every MA selector gets it as fallback, and it is
     * installed during AUTO loading and for unlisted types.
     */
    private final ProxySelector aDefaultProxy;
    private final MAProxySelector aDirectProxy;
    private final MAAutomaticProxySelector aAutoProxy;
    private final MAProxySelector aManualProxy;
    private final MAProxySelector aProxyConfig;
    private final ProxyResolverFinder aFinder;
    private final Preferences aPrefs;
    /**
     * Exact class names appended by addSuppressedClass and compared against stack frames during
     * each proxy challenge.
     */
    private List<String> aSuppressedCallers = new ArrayList<>();

    /**
     * Keyed by the ProxyHost built in getProxyHost, so lookups match only when address, port and
     * protocol agree.
     */
    private final Map<ProxyHost, ProxyCredentials> aProxyCredentialsMap =
            Collections.synchronizedMap(new HashMap<>());

    /**
     * Constructs a MAProxyService with the given resolver and preference service.
     *
     * @param pFinder the proxy URL resolver
     * @param pPrefService the preference service
     * @param pPrefs the prefs
     */
    public MAProxyService(ProxyResolverFinder pFinder, IPreferencesService pPrefService,
            Preferences pPrefs) {
        if (pPrefService == null) {
            throw new IllegalArgumentException("preferences service cannot be null");
        }

        if (pFinder == null) {
            throw new IllegalArgumentException("proxy finder cannot be null");
        }
        aPrefService = pPrefService;
        aPrefs = pPrefs;
        aFinder = pFinder;
        // Must be read before the setDefault call below, or the fallback would be this service's
        // own selector.
        aDefaultProxy = ProxySelector.getDefault();

        // The same one-entry NO_PROXY list is given as the starting proxies of the direct,
        // placeholder and manual selectors.
        List<Proxy> list = new ArrayList<>();
        list.add(Proxy.NO_PROXY);

        aDirectProxy = new MAProxySelector(list, aDefaultProxy);
        aProxyConfig = new MAProxySelector(list, aDefaultProxy);

        aAutoProxy = new MAAutomaticProxySelector(aFinder, aDefaultProxy);

        aManualProxy = new MAProxySelector(list, aDefaultProxy);

        // Until configure applies the stored settings, JVM proxy lookups go through this
        // placeholder.
        ProxySelector.setDefault(aProxyConfig);

        // Any stored string other than the AUTO or MANUAL text, including the DIRECT text, gives
        // CONFIG_DIRECT here.
        String proxyConfig = getAsString(HTTP_PROXY_CONFIG);
        if (PROPERTY_AUTO.equals(proxyConfig)) {
            aProxyConfigType = ProxyConfigType.CONFIG_AUTO;
        } else if (PROPERTY_MANUAL.equals(proxyConfig)) {
            aProxyConfigType = ProxyConfigType.CONFIG_MANUAL;
        } else {
            aProxyConfigType = ProxyConfigType.CONFIG_DIRECT;
        }
        aPreviousProxyConfigType = aProxyConfigType;

        // Publishes this instance before configure runs; outside an OSGi bundle getBundle returns
        // null and nothing is registered.
        registerService();
    }

    private void registerService() {
        Bundle bundle = FrameworkUtil.getBundle(getClass());
        if (bundle == null) {
            return;
        }
        BundleContext context = bundle.getBundleContext();
        OSGiServiceLookUpUtil gUtil = new OSGiServiceLookUpUtil(context);
        gUtil.registerService(this, ProxyCredentialsProvider.class);
    }

    @Override
    public void configure(ProxyResolver[] pResolvers) {
        // Only the first call has an effect; resolvers passed later are ignored.
        if (aInititated) {
            return;
        }

        // Resolvers must be present before loadInternal, because an AUTO configuration calls
        // aFinder.find. The flag must be set first, because setProxyConfig calls checkConfigured.
        aFinder.addResolvers(pResolvers);
        aInititated = true;
        loadInternal();
    }

    @Override
    public ProxyLoginDataProvider getProxyLoginDataProvider() {
        checkConfigured();

        return aProxyLoginProvider;
    }

    @Override
    public void setProxyLoginDataProvider(ProxyLoginDataProvider pNewDataProvider) {
        checkConfigured();

        // The prompt budget is reset even when the same provider is passed again.
        aLoginAttemptCounter = 0;

        // A new JVM-wide Authenticator is installed only when the provider changes. It replaces
        // whatever default Authenticator was set before.
        if (!Objects.equals(pNewDataProvider, aProxyLoginProvider)) {
            aProxyLoginProvider = pNewDataProvider;
            Authenticator.setDefault(new MAProxyServiceAuthenticator());
        }
    }

    /**
     * Prefers the literal address of pSite. Otherwise it resolves pHostName through DNS, and a
     * failed or impossible lookup leaves the address null. The Authenticator passes a site while
     * the public methods pass null, so their keys meet only when the name resolves to that same
     * address.
     */
    private static ProxyHost getProxyHost(String pHostName, InetAddress pSite, int pPort,
            String pProtocol) {
        String hostAddress = null;

        if (pSite != null) {
            hostAddress = pSite.getHostAddress();
        }

        if (hostAddress == null || hostAddress.isEmpty()) {
            if (pHostName != null && !pHostName.isEmpty()) {
                try {
                    InetAddress host = InetAddress.getByName(pHostName);
                    if (host != null) {
                        hostAddress = host.getHostAddress();
                    }
                } catch (UnknownHostException e) {
                    aLogger.warn(NetworkErrorCodes.EC_C2_012, "Failed to get host address.", e);
                }
            }
        }

        return new DefaultProxyHost(hostAddress, pPort, pProtocol);
    }

    @Override
    public void setProxyConfig(ProxyConfig pProxyConfig) {
        Preconditions.checkArgument(pProxyConfig != null, "pProxyConfig cannot be null");

        checkConfigured();

        // Changing the configuration restarts the dialog prompt budget.
        aLoginAttemptCounter = 0;

        // The https keys are always cleared, so a later save never stores separate https settings.
        Arrays.asList(
                HTTPS_PROXY_ENABLED,
                HTTPS_PROXY_CONFIG,
                HTTPS_PROXY_PORT,
                HTTPS_PROXY_SERVER
        ).forEach((s -> aPrefs.remove(s.getKey())));

        aProxyConfigType = pProxyConfig.getProxyConfigType();

        // Only DIRECT stores enabled=false; loadInternal reads this flag at the next configure to
        // choose DIRECT.
        boolean httpProxyEnabled = ProxyConfigType.CONFIG_DIRECT != aProxyConfigType;
        aPrefs.putBoolean(HTTP_PROXY_ENABLED.getKey(), httpProxyEnabled);
        aPrefs.put(HTTP_PROXY_CONFIG.getKey(), pProxyConfig.getProxyConfigType().toString());

        if (ProxyConfigType.CONFIG_DIRECT == pProxyConfig.getProxyConfigType()) {
            aLogger.info("ProxyService DIRECT for http and https.");
            ProxySelector.setDefault(aDirectProxy);
        } else if (ProxyConfigType.CONFIG_AUTO == pProxyConfig.getProxyConfigType()) {
            // The captured default selector serves requests while the resolver is looked up;
            // aAutoProxy replaces it below.
            ProxySelector.setDefault(aDefaultProxy);
            loadAutoPac(pProxyConfig.isRefresh());
            if (aAutoProxy.getCurrentConfig() != null) {
                aLogger.info("ProxyService AUTO for {} {}", "http", aAutoProxy.getCurrentConfig());
                aLogger.info("ProxyService AUTO for {} {}", "https", aAutoProxy.getCurrentConfig());
            } else {
                aLogger.info("ProxyService AUTO for {} and {} is undefined, using default proxy "
                        + "selector", "https", "http");
            }
            ProxySelector.setDefault(aAutoProxy);
        } else if (ProxyConfigType.CONFIG_MANUAL == pProxyConfig.getProxyConfigType()) {
            // Host and port are stored only for MANUAL; other types leave the earlier values in
            // the preferences.
            aPrefs.put(HTTP_PROXY_SERVER.getKey(), pProxyConfig.getHost());
            aPrefs.putInt(HTTP_PROXY_PORT.getKey(), pProxyConfig.getPort());

            // Constructing InetSocketAddress with a host name tries to resolve it at once; an
            // unresolvable name gives an unresolved address rather than an exception.
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(pProxyConfig.getHost(),
                    pProxyConfig.getPort()));
            aManualProxy.setHttpProxies(ImmutableList.of(proxy));
            aManualProxy.setSSLProxies(ImmutableList.of(proxy));

            aLogger.info("ProxyService MANUAL for {} {}", "http", aManualProxy.getHttpProxies());
            aLogger.info("ProxyService MANUAL for {} {}", "https", aManualProxy.getSSLProxies());

            ProxySelector.setDefault(aManualProxy);
        } else {
            ProxySelector.setDefault(aDefaultProxy);
        }
    }

    @Override
    public List<Proxy> getConfig(ProxyService.ProxyConfigType pType) {
        checkConfigured();

        if (pType == null) {
            throw new IllegalArgumentException("proxy config type cannot be null");
        }

        return getHttpConfig(pType);
    }

    /**
     * Only AUTO depends on the URL: its proxies are selected for the URL by the automatic proxy
     * selector.
     */
    @Override
    public List<Proxy> getConfig(ProxyService.ProxyConfigType pType, URL pUrl) {
        checkConfigured();

        if (pType == null) {
            throw new IllegalArgumentException("proxy config type cannot be null");
        }

        // For DIRECT and MANUAL the URL is ignored and may be null.
        if (ProxyConfigType.CONFIG_AUTO != pType) {
            return getHttpConfig(pType);
        }

        if (pUrl == null) {
            throw new IllegalArgumentException("url cannot be null");
        }

        try {
            // URISyntaxException is rethrown as IllegalArgumentException, so callers see one
            // exception type for bad input.
            return aAutoProxy.select(pUrl.toURI());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("invalid url: " + pUrl, e);
        }
    }

    @Override
    public void setPreviousProxySetting(ProxyConfigType pType) {
        aPreviousProxyConfigType = pType;
    }

    /**
     * True only when pType equals the stored previous type; null matches only while the stored
     * value is null.
     */
    @Override
    public boolean getPreviousProxySetting(ProxyConfigType pType) {
        return aPreviousProxyConfigType == pType;
    }

    private List<Proxy> getHttpConfig(ProxyService.ProxyConfigType pType) {
        switch (pType) {
        case CONFIG_AUTO:
            // AUTO proxies depend on the target URL, so without a URL the list is empty.
            return Collections.emptyList();
        case CONFIG_DIRECT:
            return aDirectProxy.getHttpProxies();
        case CONFIG_MANUAL:
            return aManualProxy.getHttpProxies();
        default:
            throw new IllegalArgumentException("unknown configuration type: " + pType);
        }
    }

    @Override
    public ProxyService.ProxyConfigType getCurrentConfig() {
        return aProxyConfigType;
    }

    private void loadAutoPac(boolean pRefresh) {
        // The resolver is looked up on the first AUTO application or when refresh is requested;
        // otherwise the earlier one stays.
        if (!aAutoPacLoaded || pRefresh) {
            Optional<ProxyResolver> resolver = aFinder.find();
            aAutoProxy.setResolver(resolver);
        }
        aAutoPacLoaded = true;
    }

    /**
     * Starts from AUTO. enabled=false gives DIRECT, and MANUAL is chosen only when the stored type
     * is MANUAL and a server is stored. Example: enabled=true, config=MANUAL, server empty gives
     * AUTO. A stored port of 0 with a server makes build throw IllegalStateException.
     */
    private void loadInternal() {
        ProxyConfig config = ProxyConfig.AUTO;
        Boolean enabled = getAsBoolean(HTTP_PROXY_ENABLED);
        if (enabled) {
            String proxyConfig = getAsString(HTTP_PROXY_CONFIG);
            String server = getAsString(HTTP_PROXY_SERVER);
            if (proxyConfig.equals(PROPERTY_MANUAL)) {
                if (!Strings.isNullOrEmpty(server)) {
                    config = new ProxyConfig.Builder(ProxyConfigType.CONFIG_MANUAL).host(server)
                            .port(getAsInt(HTTP_PROXY_PORT)).build();
                }
            }
        } else {
            config = ProxyConfig.DIRECT;
        }
        setProxyConfig(config);
    }

    private boolean getAsBoolean(PreferenceKey<Boolean> pPreferenceKey) {
        // The null lookup order makes the preferences service search its default scopes, returning
        // the key's default when nothing is stored.
        return aPrefService.getBoolean(pPreferenceKey.getQualifier(), pPreferenceKey.getKey(),
                pPreferenceKey.getDefault(), null);
    }

    private String getAsString(PreferenceKey<String> pPreferenceKey) {
        return aPrefService.getString(pPreferenceKey.getQualifier(), pPreferenceKey.getKey(),
                pPreferenceKey.getDefault(), null);
    }

    private int getAsInt(PreferenceKey<Integer> pPreferenceKey) {
        return aPrefService.getInt(pPreferenceKey.getQualifier(), pPreferenceKey.getKey(),
                pPreferenceKey.getDefault(), null);
    }

    @Override
    public boolean save() {
        // Before configure nothing is flushed and false is returned.
        if (!aInititated) {
            aLogger.debug("No configured proxy settings to save in the proxy service.");
            return false;
        }

        try {
            // Persists what setProxyConfig wrote into aPrefs; a BackingStoreException is logged
            // and reported as false.
            aPrefs.flush();
            return true;
        } catch (BackingStoreException e) {
            aLogger.info("Failed to persist proxy settings! " + e.getMessage());
        }
        return false;
    }

    private void checkConfigured() {
        Preconditions.checkState(aInititated, "proxy service has not been configured");
    }

    /**
     * Answers proxy challenges: first from the credential cache, subject to the auto-login limit,
     * then, unless the caller is suppressed, from the login provider within the prompt limit.
     */
    private class MAProxyServiceAuthenticator extends Authenticator {
        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            // Only proxy challenges are answered; server challenges get null so other handling can
            // apply.
            if (RequestorType.SERVER == getRequestorType()) {
                aLogger.debug("Ignoring proxy authentication for requestor type {}",
                        getRequestorType().name());
                return null;
            }

            aLogger.debug("Proxy password authorization is needed:");
            aLogger.debug("\tHost: {}", getRequestingHost());
            aLogger.debug("\tSite: {}", getRequestingSite());
            aLogger.debug("\tPort: {}", getRequestingPort());
            aLogger.debug("\tProtocol: {}", getRequestingProtocol());
            aLogger.debug("\tPrompt: {}", getRequestingPrompt());
            aLogger.debug("\tScheme: {}", getRequestingScheme());
            aLogger.debug("\tURL: {}", getRequestingURL());
            aLogger.debug("\tType: {}", getRequestorType());

            PasswordAuthentication passwordAuthentication = null;
            ProxyHost proxyHost = getProxyHost(getRequestingHost(), getRequestingSite(),
                    getRequestingPort(), getRequestingProtocol());
            ProxyCredentials credentials = null;

            if (proxyHost != null) {
                credentials = getProxyCredentialsMap().get(proxyHost);
            }

            if (credentials != null) {
                // Example: after three proxyLoginFailed calls the counter is 3, so the cached
                // entry is removed and the user is asked again.
                if (aAutoLoginAttemptCounter <= MAX_NBR_FAILED_AUTO_PROXY_LOGIN_ATTEMPTS) {
                    aLogger.debug(FOUND_PROXY_CREDENTIALS, proxyHost);
                    char[] password = credentials.getPassword().toCharArray();
                    passwordAuthentication = new PasswordAuthentication(credentials.getUserName(),
                            password);
                } else {
                    aAutoLoginAttemptCounter = 0;
                    getProxyCredentialsMap().remove(proxyHost);
                }
            }

            if (passwordAuthentication != null) {
                return passwordAuthentication;
            }

            // Suppressed callers get null with no dialog, so their proxy authentication fails.
            if (isCallerSuppressed()) {
                aLogger.debug("Calling service is listed to suppress login dialogs, will not try "
                        + "to get user input (proxy auth will fail)");
                return passwordAuthentication;
            }

            ProxyLoginData data = null;

            // A null provider or an exhausted budget gives no data, so null is returned.
            if (aProxyLoginProvider != null
                    && aLoginAttemptCounter <= MAX_NBR_FAILED_PROXY_LOGIN_ATTEMPTS) {
                aLoginAttemptCounter++;
                data = aProxyLoginProvider.getProxyLoginData();
            } else {
                aLogger.debug("Proxy log in dialog not displayed due to too many attempts");
            }

            // Unlike getProxyCredentialsBlocking, credentials entered here are cached at once for
            // later challenges to the same key.
            if (data != null && !data.isCancelled()) {
                aLogger.debug("Saving proxy credentials for {}", proxyHost);
                getProxyCredentialsMap()
                        .put(proxyHost, new DefaultProxyCredentials(proxyHost,
                                data.getLoginName(), data.getLoginPassword()));
                char[] password = data.getLoginPassword().toCharArray();
                passwordAuthentication = new PasswordAuthentication(data.getLoginName(),
                        password);
            } else {
                aLogger.debug("Proxy log in dialog cancelled by user.");
            }
            return passwordAuthentication;
        }

        /**
         * Walks the whole stack of the current thread on each challenge; one frame whose class
         * name equals a suppressed entry is enough.
         */
        private boolean isCallerSuppressed() {
            for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
                for (String suppressed : aSuppressedCallers) {
                    if (suppressed.equals(element.getClassName())) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * The key is built without a site, so the host name is resolved again to find the entry to
     * drop.
     */
    public void proxyLoginFailed(String pHostName, int pPort, String pProtocol) {
        aLogger.debug("Proxy login failed");
        aAutoLoginAttemptCounter++;

        ProxyHost host = getProxyHost(pHostName, null, pPort, pProtocol);
        getProxyCredentialsMap().remove(host);
    }

    /**
     * Reads only the cache and never prompts; returns null when nothing is stored for the key.
     */
    @Deprecated
    public synchronized ProxyCredentials getProxyCredentialsNonBlocking(String pHostName, int pPort,
            String pProtocol) {
        aLogger.debug("Requesting proxy credentials");
        ProxyHost proxyHostKey = getProxyHost(pHostName, null, pPort, pProtocol);

        ProxyCredentials proxyCredentials = getProxyCredentialsMap().get(proxyHostKey);

        if (proxyCredentials != null) {
            aLogger.debug(FOUND_PROXY_CREDENTIALS, proxyHostKey);
        } else {
            aLogger.warn("Didn't find any proxy credentials, but won't ask user since running non "
                    + "blocking");
        }

        return proxyCredentials;
    }

    /**
     * Shares this instance's lock with getProxyCredentialsNonBlocking, so a non-blocking lookup
     * waits while a dialog is open here.
     */
    @Deprecated
    public synchronized ProxyCredentials getProxyCredentialsBlocking(String pHostName, int pPort,
            String pProtocol) {
        aLogger.debug("Requesting proxy credentials");
        ProxyHost proxyHostKey = getProxyHost(pHostName, null, pPort, pProtocol);

        ProxyCredentials proxyCredentials = getProxyCredentialsMap().get(proxyHostKey);

        // Credentials entered here are returned but not cached. They are stored only when
        // proxyLoginSucceed is called. Without a login provider no user input is requested.
        if (proxyCredentials == null) {
            aLogger.debug("No proxy credentials found. Requesting from user.");

            ProxyLoginData data = aProxyLoginProvider != null
                    ? aProxyLoginProvider.getProxyLoginData() : null;

            if (data != null && !data.isCancelled()) {
                proxyCredentials = new DefaultProxyCredentials(proxyHostKey, data.getLoginName(),
                        data.getLoginPassword());
                aLogger.debug("Got proxy credentials from user.");
            } else {
                aLogger.debug("Proxy log in dialog cancelled by user.");
            }
        } else {
            aLogger.debug(FOUND_PROXY_CREDENTIALS, proxyHostKey);
        }
        return proxyCredentials;
    }

    /**
     * A synchronized map, created with the service, shared by the Authenticator thread and the
     * public callers. Taking no lock of the service, the Authenticator does not wait for a login
     * dialog that getProxyCredentialsBlocking shows.
     */
    private Map<ProxyHost, ProxyCredentials> getProxyCredentialsMap() {
        return aProxyCredentialsMap;
    }

    /**
     * A null argument only resets the auto-login counter and caches nothing.
     */
    public void proxyLoginSucceed(ProxyCredentials pProxyCredentials) {
        aAutoLoginAttemptCounter = 0;
        aLogger.debug("Proxy login success");

        if (pProxyCredentials != null) {
            aLogger.debug("Saving proxy credentials for {}",
                    pProxyCredentials.getProxyHost());
            getProxyCredentialsMap().put(pProxyCredentials.getProxyHost(), pProxyCredentials);
        }
    }

    @Override
    public void addSuppressedClass(String fullyQualifiedClassName) {
        aLogger.debug("Suppressing proxy login dialogs for class: " + fullyQualifiedClassName);
        // Duplicates are appended again. Matching is exact against stack frame class names, so a
        // nested class needs its binary name containing '$'.
        aSuppressedCallers.add(fullyQualifiedClassName);
    }

}
