package com.velnenor.cs.network.proxy;

import java.net.Proxy;
import java.net.URL;
import java.util.List;

/**
 * The service interface defining the contract for the m@home proxy service. The
 * service first needs to be configured prior use. The configuration loads the
 * initial proxy configuration from storage and sets up the internal default
 * proxy settings.
 * 
 * <p>
 * When configured the service can be used to configure automatic, direct or
 * manual proxy configurations for the supported protocols.
 *
 */
public interface ProxyService
{
    /**
     * HTTP Protocol tag
     */
    public final static String PROTOCOL_HTTP = "http";

    /**
     * HTTPS Protocol tag
     */
    public final static String PROTOCOL_HTTPS = "https";

    /**
     * Proxy config types.
     */
    /*
     * NOTE! These names are persisted to external storage.
     * DON'T CHANGE THESE STRINGS! Changing them would break reading
     * previously stored proxy settings.
     */
    public enum ProxyConfigType
    {
        /** Use an automatically resolved proxy list */
        CONFIG_AUTO,
        /** Use a manually configured proxy */
        CONFIG_MANUAL,
        /** Use no proxies at all */
        CONFIG_DIRECT, ;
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
     *            the array of URLs that are used internally for proxy
     *            resolution. Cannot be null.
     * 
     * @exception IllegalArgumentException
     *            if testURLs is null
     */
    public void configure(ProxyResolver[] resolvers, URL... testURLs);

    /**
     * Proxy login information provider for the proxy service. The provider is
     * called by the proxy service whenever a proxy login dialog should be
     * displayed
     * 
     * @return the proxy login provider for the proxy service
     */
    public ProxyLoginDataProvider getProxyLoginDataProvider();

    /**
     * Proxy login information provider for the proxy service. The provider is
     * called by the proxy service whenever a proxy login dialog should be
     * displayed
     * 
     * @param provider
     *            the new proxy login provider for the proxy service
     * 
     * @see ProxyLoginDataProvider
     */
    public void setProxyLoginDataProvider(ProxyLoginDataProvider provider);

    /**
     * Configures a manual configuration to use direct non-proxy connectivity.
     * 
     * @param protocol
     *            the protocol identifier to set direct. One of
     *            {@link #PROTOCOL_HTTP} or {@link #PROTOCOL_HTTPS}
     * 
     * @see #useManual(String, List)
     * @see #useAutoRefresh(String)
     * @see #useAuto(String)
     * @see #PROTOCOL_HTTP
     * @see #PROTOCOL_HTTPS
     */
    public void useDirect(String protocol);

    /**
     * Configures an automatic configuration for the corresponding protocol. The
     * underlying {@code PROXY FINDER} is called to load the list of
     * automatic proxies to use. Once done the automatic configuration is set to
     * use the found proxies.
     * 
     * <p>
     * If the proxy finder doesn't find a proxy the logic configures the service
     * to use {@link Proxy#NO_PROXY}.
     * 
     * @param protocol
     *            the protocol identifier to set auto. One of
     *            {@link #PROTOCOL_HTTP} or {@link #PROTOCOL_HTTPS}
     * 
     * @see #useDirect(String)
     * @see #useAutoRefresh(String)
     * @see #useManual(String, List)
     * @see #PROTOCOL_HTTP
     * @see #PROTOCOL_HTTPS
     */
    public void useAuto(String protocol);

    /**
     * A version of {@code useAuto(String)} that resets already stored proxy
     * resolution cache prior invoking the actual proxy resolution request. See
     * {@link #useAuto(String)}.
     * 
     * @param protocol
     *            the protocol identifier to set auto refresh. One of
     *            {@link #PROTOCOL_HTTP} or {@link #PROTOCOL_HTTPS}
     * 
     * @see #useDirect(String)
     * @see #useAuto(String)
     * @see #useManual(String, List)
     * @see #PROTOCOL_HTTP
     * @see #PROTOCOL_HTTPS
     */
    public void useAutoRefresh(String protocol);

    /**
     * Configures a manual configuration to use the given list of proxies. The
     * current proxy list configuration (if any) is set to the new proxy list.
     * 
     * @param protocol
     *            the protocol identifier to set manual. One of
     *            {@link #PROTOCOL_HTTP} or {@link #PROTOCOL_HTTPS}
     * 
     * @param proxyList
     *            the proxy list to use. Cannot be {@code null}
     * 
     * @exception IllegalArgumentException
     *                if the proxy list is null
     * 
     * @see #useAuto(String)
     * @see #useDirect(String)
     * @see #PROTOCOL_HTTP
     * @see #PROTOCOL_HTTPS
     */
    public void useManual(String protocol, List<Proxy> proxyList);

    /**
     * Returns the current configuration scheme for the corresponding protocol.
     * 
     * @param protocol
     *            the selected protocol identifier. One of {@link #PROTOCOL_HTTP} or
     *            {@link #PROTOCOL_HTTPS}
     * 
     * @return the current selected configuration scheme for the protocol
     */
    public ProxyConfigType getCurrentConfig(String protocol);

    /**
     * Returns the proxy list for the given protocol and proxy config type
     * 
     * @param type
     *            the proxy configuration type for which to return the current
     *            proxy list, cannot be {@code null}
     * @param protocol
     *            the protocol identifier. One of {@link #PROTOCOL_HTTP} or
     *            {@link #PROTOCOL_HTTPS}, cannot be {@code null}
     * 
     * @return the proxy list for the given protocol
     * 
     * @see #PROTOCOL_HTTP
     * @see #PROTOCOL_HTTPS
     * 
     * @exception IllegalArgumentException
     *                if the protocol is null or zero length or if the type
     *                is null
     */
    public List<Proxy> getConfig(ProxyConfigType type, String protocol);

    /**
     * Returns the proxy service proxy finder interface
     * 
     * @return the {@code proxy finder} instance, cannot be {@code null}
     */
    public ProxyFinder getProxyFinder();

    /**
     * Stores the current proxy settings to the underlying proxy settings
     * storage. Calling the method has no effect if the proxy service hasn't
     * been configured yet.
     * 
     * @return {@code true} if save was successful, otherwise {@code false}
     */
    public boolean save();
}
