package com.velnenor.swup.network.proxy;

import java.net.Proxy;
import java.net.URL;
import java.util.List;

/**
 * The ProxyService is used to configure all proxy settings used for
 * opening connections to various
 * servers.
 */
public interface ProxyService {
    /**
     * The enum config type defines the three supported network configuration types:
     * CONFIG_AUTO, CONFIG_MANUAL and CONFIG_DIRECT
     * CONFIG_AUTO is used to automatically detect either when network interface has
     * changed or at the start of the application. CONFIG_MANUAL is used for a user
     * defined configuration and CONFIG_DIRECT is used when we don't want to handle
     * proxy
     */
    enum ProxyConfigType {
        /**
         * Set at application start or when the network interface changes. configure() switches to
         * CONFIG_MANUAL when automatic detection is not possible.
         */
        CONFIG_AUTO,
        /**
         * User-defined proxy settings, taken over by configure() when automatic detection fails.
         */
        CONFIG_MANUAL,
        /**
         * No proxy handling at all; connections go out directly.
         */
        CONFIG_DIRECT
    }

    /**
     * Set the implementation that will be used for asking proxy credentials.
     * The invoker is also responsible for opening the connection and provides the
     * CS with the proxy credentials.
     */
    void setProxyLoginDataProvider(ProxyLoginDataProvider aProvider);

    /**
     * The internally registered provider.
     * This method returns null unless the method
     * {@link #setProxyLoginDataProvider(ProxyLoginDataProvider)} has been
     * called.
     */
    ProxyLoginDataProvider getProxyLoginDataProvider();

    /**
     * Returns the current configuration type used.
     */
    ProxyConfigType getCurrentConfig();

    /**
     * Returns a configuration. If CONFIG_AUTO is given we will get the automatic
     * configuration determined during configure().
     *
     * @param configType
     */
    List<Proxy> getConfig(ProxyConfigType configType);

    /**
     * Returns the proxies a configuration gives for the given URL. For CONFIG_AUTO these are the
     * proxies the automatic configuration (e.g. a PAC script) selects for the URL.
     *
     * @param configType
     * @param url
     */
    List<Proxy> getConfig(ProxyConfigType configType, URL url);

    /**
     * Remembers the configuration type that was in use before the proxy settings are changed.
     *
     * @param configType
     */
    void setPreviousProxySetting(ProxyConfigType configType);

    /**
     * Checks the remembered previous configuration type.
     *
     * @param configType
     * @return true if the previous configuration type is the given one.
     */
    boolean getPreviousProxySetting(ProxyConfigType configType);

    /**
     * Saves the current settings.
     *
     * @return true if successful, false otherwise.
     */
    boolean save();

    /**
     * Start configuring the CONFIG_AUTO configuration type. In calling this method
     * we will determine whether the auto configuration is possible and if not switch
     * the current configuration type to CONFIG_MANUAL
     *
     * @param aResolvers
     */
    void configure(ProxyResolver[] aResolvers);

    /**
     * Possibility to set proxy config from client
     *
     * @param proxyConfig
     */
    void setProxyConfig(ProxyConfig proxyConfig);

    /**
     * Adds a fully qualified name of a java class(class name and its packages) that will
     * always be
     * represented by a direct connection without any proxy set.
     *
     * @param className
     */
    void addSuppressedClass(String className);

}
