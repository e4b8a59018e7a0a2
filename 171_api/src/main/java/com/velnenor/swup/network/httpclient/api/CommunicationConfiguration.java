package com.velnenor.swup.network.httpclient.api;

/**
 * Supply the client with a configuration from its host.
 */
public interface CommunicationConfiguration {

    /**
     * The user agent that will be adopted by your client.
     *
     * @return Returns the User-Agent
     */
    String getUserAgent();

    /**
     * The username to use for your client.
     *
     * @return Returns the username that will be used by your client.
     */
    String getUsername();

    /**
     * The password to use for your client.
     *
     * @return Returns the password that will be used by your client.
     */
    String getPassword();

    /**
     * The target host for your client (server).
     *
     * @return Returns target host which will be used by your client.
     */
    String getHost();

    /**
     * The port to use for your client.
     */
    int getPort();

    /**
     * The connection timeout for your client.
     */
    int getConnectionTimeout();

    /**
     * The socket timeout for your client.
     */
    int getSocketTimeout();

    /**
     * Used to determine if HTTP or HTTPS is required for your client.
     */
    String getScheme();

    /**
     * Returns true if pinning certificate is required, for this client. Otherwise false.
     */
    boolean isCertificatePinningUsed();

    /**
     * Used to configure number of HTTP connections allowed for your client.
     */
    int getMaxNbrConnections();

    /**
     * Used to configure client to use the silent authentication scheme when requesting the proxy
     * authentication credentials.
     */
    default boolean useSilentProxyAuthenticationScheme() {
        // Returning false keeps the silent proxy authentication scheme off for every
        // implementation that does not override this method, so existing configurations are
        // unaffected when this default is added. An implementation must override it to return true
        // before the client asks for proxy credentials through the silent scheme.
        return false;
    }
}
