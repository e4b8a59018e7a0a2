/*
 * Supplies proxy credentials on demand during Apache HttpClient proxy authentication. When a proxy
 * challenge arrives and the shared credentials provider has nothing for that proxy, it asks the
 * ProxyCredentialsProvider (non-blocking if silent, blocking otherwise) and stores the answer in
 * the shared provider for HttpClient's retry. Failure and success are reported back to the
 * ProxyCredentialsProvider. The most recently fetched credentials are kept in a field between the
 * challenge and the success or failure callback; the factory builds one instance per client, so
 * every request of that client uses the same instance.
 */
package com.velnenor.swup.network.httpclient;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.network.httpclient.api.ProxyCredentials;
import com.velnenor.swup.network.httpclient.api.ProxyCredentialsProvider;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.http.protocol.HttpContext;

/**
 * This class implements a proxy authentication strategy for emma.
 */
@Deprecated
public class EmmaProxyAuthenticationStrategy extends ProxyAuthenticationStrategy {

    /**
     * The OSGi service that is asked for credentials and told the outcome of each proxy login.
     */
    private final ProxyCredentialsProvider aProxyCredentialsProvider;
    /**
     * The same provider the HttpClient reads, so credentials stored here are the ones used for the
     * retried request.
     */
    private final CredentialsProvider aCredentialsProvider;
    /**
     * Not final: set on a challenge, reset to null on failure, and passed on success. If a
     * challenge was answered from credentials already in the provider, it keeps whatever an
     * earlier lookup left, which is null after a failure.
     */
    private ProxyCredentials aProxyCredentials;
    /**
     * True selects the non-blocking lookup and suppresses the failure notification.
     */
    private final boolean aSilent;
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Creates a new proxy authentication strategy.
     *
     * @param proxyCredentialsProvider the proxy credentials provider.
     * @param credentialsProvider the credentials provider.
     * @param silent keeps the authentication status silent.
     */
    @Deprecated
    public EmmaProxyAuthenticationStrategy(
            final ProxyCredentialsProvider proxyCredentialsProvider,
            final CredentialsProvider credentialsProvider, final boolean silent) {
        this.aProxyCredentialsProvider = proxyCredentialsProvider;
        this.aCredentialsProvider = credentialsProvider;
        this.aSilent = silent;
    }

    @Deprecated
    @Override
    public boolean
        isAuthenticationRequested(final HttpHost authhost, final HttpResponse response,
                final HttpContext context) {
        // The parent decides whether the response is a proxy challenge; the lookup below runs only
        // in that case, and the return value is always the parent's.
        boolean result = super.isAuthenticationRequested(authhost, response, context);
        if (result) {
            // The scope is built from the proxy host and its port, which matches how the
            // credentials are stored below, so a second challenge from the same proxy finds them
            // and skips the lookup.
            Credentials credentials =
                    this.aCredentialsProvider.getCredentials(new AuthScope(authhost));
            if (credentials == null) {
                aLogger.debug("Failed to get proxy credentials form credentials provider.");
                if (this.aSilent) {
                    this.aProxyCredentials =
                            this.aProxyCredentialsProvider.getProxyCredentialsNonBlocking(
                                    authhost.getHostName(), authhost.getPort(),
                                    authhost.getSchemeName());
                } else {
                    this.aProxyCredentials =
                            this.aProxyCredentialsProvider.getProxyCredentialsBlocking(
                                    authhost.getHostName(), authhost.getPort(),
                                    authhost.getSchemeName());
                }

                // A null answer stores nothing, so HttpClient proceeds without credentials for
                // this proxy.
                if (this.aProxyCredentials != null) {
                    aLogger.debug("Adding proxy credentials to credentials provider");
                    this.aCredentialsProvider.setCredentials(new AuthScope(authhost),
                            new UsernamePasswordCredentials(this.aProxyCredentials.getUserName(),
                                    this.aProxyCredentials.getPassword()));
                }
            }
        }

        return result;
    }

    @Deprecated
    @Override
    public void
        authFailed(final HttpHost authhost, final AuthScheme authScheme, final HttpContext context) {
        // The parent runs first, then the provider is notified unless silent mode is on.
        super.authFailed(authhost, authScheme, context);
        if (!this.aSilent) {
            this.aProxyCredentialsProvider.proxyLoginFailed(authhost.getHostName(),
                    authhost.getPort(), authhost.getSchemeName());
        }
        // Clearing both the field and the shared provider makes the next proxy challenge run a
        // fresh lookup instead of reusing the rejected credentials. The clear also removes any
        // host credentials stored in the same provider.
        this.aProxyCredentials = null;
        this.aCredentialsProvider.clear();
        aLogger.debug("Proxy authentication failed.");
    }

    @Deprecated
    @Override
    public void
        authSucceeded(final HttpHost authhost, final AuthScheme authScheme,
                final HttpContext context) {
        // Reports the credentials last fetched by this instance, which may be null when the proxy
        // accepted credentials that were already in the provider.
        super.authSucceeded(authhost, authScheme, context);
        this.aProxyCredentialsProvider.proxyLoginSucceed(this.aProxyCredentials);
        aLogger.debug("Proxy authentication succeeded.");
    }
}
