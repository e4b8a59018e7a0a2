package com.velnenor.cs.network.proxy;

/**
 * Interface for a proxy login data provider.
 */
public interface ProxyLoginDataProvider
{
    /**
     * Get login data for proxy credentials
     * @return The proxy login data provider object.
     */
    public ProxyLoginData getProxyLoginData();
}
