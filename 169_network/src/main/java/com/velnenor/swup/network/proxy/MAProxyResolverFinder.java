package com.velnenor.swup.network.proxy;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Finds the proxy resolver of the automatic proxy configuration: the resolvers load their
 * configuration in the order of their priority, highest first, and the first one that finds a
 * configuration is used.
 */
class MAProxyResolverFinder implements ProxyResolverFinder {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * In the order of registration, which also decides between resolvers of equal priority.
     */
    private final List<ProxyResolver> aResolvers = new ArrayList<>();

    @Override
    public synchronized Optional<ProxyResolver> find() {
        List<ProxyResolver> resolvers = new ArrayList<>(aResolvers);
        // The sort is stable and orders by descending priority (ProxyResolver.compareTo).
        Collections.sort(resolvers);

        for (ProxyResolver resolver : resolvers) {
            try {
                resolver.loadConfiguration();
            } catch (RuntimeException e) {
                // A resolver that cannot work on this system, e.g. one that needs the Windows
                // registry, is skipped.
                aLogger.info("Proxy resolver " + resolver.getName() + " could not load its "
                        + "configuration: " + e.getMessage());
                aLogger.trace(e);
                continue;
            }

            if (resolver.isConfigured()) {
                aLogger.info("Using proxy resolver " + resolver.getName() + ": "
                        + resolver.getConfigurationDescription());
                return Optional.of(resolver);
            }
            aLogger.debug("Proxy resolver " + resolver.getName() + " found no configuration");
        }

        aLogger.info("No proxy resolver found a proxy configuration");
        return Optional.empty();
    }

    @Override
    public synchronized void addResolvers(ProxyResolver... pResolvers) {
        if (pResolvers == null) {
            throw new IllegalArgumentException("resolvers cannot be null");
        }

        // A resolver that is already registered is not added twice.
        for (ProxyResolver resolver : pResolvers) {
            if (resolver != null && !aResolvers.contains(resolver)) {
                aResolvers.add(resolver);
            }
        }
    }
}
