package com.velnenor.swup.network.httpclient.api;

/**
 * Interface for storing the credentials needed to use a proxy
 */
public interface ProxyCredentials {
    /**
     * The host this proxy is accessed and authenticated on
     */
    ProxyHost getProxyHost();

    /**
     * The user name to use for authorization
     */
    String getUserName();

    /**
     * The password to use for authorization
     */
    String getPassword();
}
