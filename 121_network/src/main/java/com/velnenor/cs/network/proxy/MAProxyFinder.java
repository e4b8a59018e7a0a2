/*
 * Asks each registered resolver in turn for the URL's proxies and merges the results into one list
 * without duplicates, ordered by resolver registration order. addResolvers must be called first,
 * because find starts from an empty list.
 */
package com.velnenor.cs.network.proxy;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class MAProxyFinder implements ProxyFinder
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private List<ProxyResolver> aResolvers = new ArrayList<ProxyResolver>();

    @Override
    public void addResolvers(ProxyResolver... resolvers)
    {
        if (resolvers == null)
            throw new IllegalArgumentException("resolvers cannot be null");

        // Copy into a modifiable list so already registered resolvers can be removed
        List<ProxyResolver> newResolvers = new ArrayList<ProxyResolver>(Arrays.asList(resolvers));
        // Resolvers that are already registered are dropped here, so re-adding one keeps its
        // original position.
        newResolvers.removeAll(aResolvers);
        aResolvers.addAll(newResolvers);
    }

    @Override
    public List<Proxy> find(URL url)
    {
        aLogger.info("Scanning proxy settings for: " + url);
        List<Proxy> proxyList = new ArrayList<Proxy>();
        for (ProxyResolver resolver : aResolvers)
        {
            List<Proxy> newProxies = resolver.resolveProxy(url);

            // A proxy that several resolvers return keeps its first position. For example, [A,B]
            // followed by [B,C] gives [A,B,C].
            for (Proxy proxy : newProxies)
                if (!proxyList.contains(proxy))
                {
                    aLogger.info(resolver.getName() + " resolved new proxy: " + proxy);
                    proxyList.add(proxy);
                }
        }
        if (proxyList.isEmpty())
        {
            aLogger.info("No proxies found.");
        }
        // An empty list, not null, is returned when nothing is found.
        return proxyList;
    }
}
