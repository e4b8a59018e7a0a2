package com.velnenor.swup.network.httpclient.api;

/**
 * Interface for plugging in proxy credentials for a specific configuration
 */
public interface ProxyCredentialsProvider {

    /**
     * Method to be implemented to retrieve credentials for the specified host
     * (Non-blocking)
     * @return valid proxy credentials
     */
    @Deprecated
    ProxyCredentials getProxyCredentialsNonBlocking(String host, int port, String scheme);

    /**
     * Method to be implemented to retrieve credentials for the specified host
     * (Blocking)
     * @return valid proxy credentials
     */
    @Deprecated
    default ProxyCredentials getProxyCredentialsBlocking(String host, int port, String scheme) {
        // The blocking variant falls back to the non-blocking lookup, so by default both return
        // the same credentials. An implementation whose lookup can wait for user input must
        // override this method, because otherwise blocking callers never wait.
        return getProxyCredentialsNonBlocking(host, port, scheme);
    }

    /**
     * Method to be implemented to store credentials for future use after authentication
     * has succeeded.
     */
    void proxyLoginSucceed(ProxyCredentials credentials);

    /**
     * Method to announce failure to login with specified credentials.
     */
    void proxyLoginFailed(String host, int port, String scheme);
}
