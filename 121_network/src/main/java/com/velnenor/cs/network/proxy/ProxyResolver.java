package com.velnenor.cs.network.proxy;

import java.net.Proxy;
import java.net.URL;
import java.util.List;

/**
 * Interface for a proxy resolver, which is used to resolve proxy information for a given URL.
 */
public interface ProxyResolver
{
    /**
     * Get proxy list for given URL.
     * @param url The URL for which to resolve proxy information.
     * @return The proxy list. May be null, if resolving cannot be done or failed due to some reason.
     */
    public List<Proxy> resolveProxy(URL url);

    /**
     * Get the name of the proxy resolver plugin.
     * @return The name of the proxy resolver plugin. Can be used to omit the use of particular
     * optional plugins.
     */
    public String getName();
}
