package com.velnenor.swup.network.proxy;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Proxy selector of the automatic proxy configuration: the proxies for each URI come from the
 * proxy resolver found for the system, e.g. the operating system's proxy settings or a PAC script.
 * Without a resolver, or when the resolver gives no proxy for a URI, the default selector decides.
 */
class MAAutomaticProxySelector extends ProxySelector {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final ProxyResolverFinder aFinder;
    private final ProxySelector aDefaultSelector;

    /**
     * Null until a resolver has been set or looked up; empty when no resolver has a configuration.
     */
    private Optional<ProxyResolver> aResolver;

    /**
     * Constructor.
     *
     * @param pFinder the finder that looks up the resolver if none has been set before the first
     *            selection
     * @param pDefaultSelector the selector used when the resolver gives no proxy
     */
    MAAutomaticProxySelector(ProxyResolverFinder pFinder, ProxySelector pDefaultSelector) {
        aFinder = pFinder;
        aDefaultSelector = pDefaultSelector;
    }

    /**
     * Sets the resolver that gives the proxies from now on.
     *
     * @param pResolver the resolver, or empty to leave every selection to the default selector
     */
    synchronized void setResolver(Optional<ProxyResolver> pResolver) {
        aResolver = pResolver;
    }

    /**
     * @return the name and the loaded configuration of the current resolver, or null if there is
     *         no resolver
     */
    String getCurrentConfig() {
        Optional<ProxyResolver> resolver = getResolver();
        if (!resolver.isPresent()) {
            return null;
        }
        return resolver.get().getName() + " " + resolver.get().getConfigurationDescription();
    }

    @Override
    public List<Proxy> select(URI pUri) {
        if (pUri == null) {
            throw new IllegalArgumentException("URI cannot be null");
        }

        String host = pUri.getHost();
        if ("localhost".equals(host) || "127.0.0.1".equals(host)) {
            // Local access never goes through a proxy.
            List<Proxy> proxies = new ArrayList<>();
            proxies.add(Proxy.NO_PROXY);
            return proxies;
        }

        Optional<ProxyResolver> resolver = getResolver();
        if (resolver.isPresent()) {
            try {
                List<Proxy> proxies = resolver.get().resolveProxy(pUri.toURL());
                if (proxies != null && !proxies.isEmpty()) {
                    return new ArrayList<>(proxies);
                }
            } catch (MalformedURLException | IllegalArgumentException e) {
                // URIs that are no URLs, e.g. the socket URIs of plain sockets, are left to the
                // default selector.
                aLogger.debug("No proxy resolution for {}: {}", pUri, e.getMessage());
            }
        }

        return aDefaultSelector.select(pUri);
    }

    @Override
    public void connectFailed(URI pUri, SocketAddress pAddress, IOException pException) {
        if (pUri == null || pAddress == null || pException == null) {
            throw new IllegalArgumentException("arguments cannot be null");
        }

        // The resolver decides the proxies anew for each selection, so there is nothing to
        // reorder here.
        aLogger.info("Connection to proxy " + pAddress + " failed for " + pUri + ": "
                + pException.getMessage());
    }

    /**
     * Looks the resolver up once if none has been set. Connections made during the lookup, such
     * as the download of a PAC script, see no resolver and go through the default selector.
     */
    private synchronized Optional<ProxyResolver> getResolver() {
        if (aResolver == null) {
            aResolver = Optional.empty();
            aResolver = aFinder.find();
        }
        return aResolver;
    }
}
