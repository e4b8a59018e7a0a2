package com.velnenor.cs.network.proxy;

import java.net.Proxy;
import java.net.URL;
import java.util.List;

/**
 * Interface for finding proxy information for a given set of URLs
 * @see #find(URL)
 */
public interface ProxyFinder
{
    /**
     * Find proxy information. This method checks different possible configurations for proxy usage.
     * For example: system settings, Browser settings or 3rd party network connections.
     *
     * @param url The URL for which to resolve proxy information.
     * @return A list of usable proxies for the given source URL. If no list is returned or empty list,
     * an automatic configuration for the corresponding URL protocol should resort to "NO PROXY" configuration.
     * Return null if resolving of proxy failed (e.g, due to an exception).
     */
    public List<Proxy> find(URL url);

    /**
     * Adds the given proxy resolvers to the internal list of proxy resolvers. A proxy resolver is
     * used indirectly by the {@link #find(URL)} method. If proxy resolvers are used or not depends
     * on whether any 3rd party plugin uses the provided list.
     * 
     * <p><b>NOTE:</b> the proxy resolvers should already be initialized when adding them to
     * the finder. The internal order of the proxy resolvers corresponds to the ones passed to 
     * the method.
     * 
     * @param resolver The proxy resolver(s) to add to the internal list of resolvers
     */
    public void addResolvers(ProxyResolver ... resolver);
}
