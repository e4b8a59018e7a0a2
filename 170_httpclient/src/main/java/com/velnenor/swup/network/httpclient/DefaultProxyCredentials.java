package com.velnenor.swup.network.httpclient;

import com.velnenor.swup.network.httpclient.api.ProxyCredentials;
import com.velnenor.swup.network.httpclient.api.ProxyHost;

/**
 * Default implementation of {@link ProxyCredentials}.
 *
 */
public class DefaultProxyCredentials implements ProxyCredentials {

    /**
     * These are immutable holders; the values are stored exactly as given, null included.
     */
    private final String aUserName;
    private final String aPassword;
    private final ProxyHost aProxyHost;

    /**
     * Creates DefaultProxyCredentials object from the specified proxy host,
     * user name and password.
     *
     * @param proxyHost the proxy host.
     * @param userName the user name.
     * @param password the password.
     */
    public DefaultProxyCredentials(final ProxyHost proxyHost, final String userName,
            final String password) {
        // Values are stored as given with no validation; the host and both strings may be null.
        super();
        this.aUserName = userName;
        this.aPassword = password;
        this.aProxyHost = proxyHost;
    }

    @Override
    public String getUserName() {
        return this.aUserName;
    }

    @Override
    public String getPassword() {
        return this.aPassword;
    }

    public ProxyHost getProxyHost() {
        return this.aProxyHost;
    }

}
