package com.velnenor.swup.network.proxy;

import java.util.Optional;

/**
 * Gives at most one resolver; addResolvers registers more resolvers to choose from.
 */
public interface ProxyResolverFinder {

    /**
     * Finds a proxy resolver.
     *
     * @return the proxy resolver found, if any.
     */
    Optional<ProxyResolver> find();

    /**
     * Add further proxy resolvers.
     *
     * @param proxyResolvers
     *            proxy resolvers to be used.
     */
    void addResolvers(ProxyResolver... proxyResolvers);

}
