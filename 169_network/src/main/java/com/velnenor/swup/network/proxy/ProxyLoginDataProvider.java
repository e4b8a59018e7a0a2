package com.velnenor.swup.network.proxy;

/**
 * @see com.velnenor.swup.network.proxy.ProxyLoginData
 */
public interface ProxyLoginDataProvider {

    /**
     * To be implemented by the CS. Can be used to inject proxy data object.
     *
     * @return ProxyData if available, otherwise null.
     */
    ProxyLoginData getProxyLoginData();
}
