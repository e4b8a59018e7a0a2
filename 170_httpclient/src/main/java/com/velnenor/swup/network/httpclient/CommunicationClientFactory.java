/*
 * Builds a configured CommunicationClient on top of Apache HttpClient for one target host.
 * createCommunicationClient first makes a pooling connection manager, which uses a custom TLS
 * context from the OSGi SecurityService when certificate pinning is on. It then builds the
 * HttpClient around that pool and finally validates the host, port and scheme into an HttpHost.
 * The HttpClient's auth scheme registry depends on whether native Windows authentication is
 * available. One SystemDefaultCredentialsProvider instance is shared by the configured host
 * credentials and the proxy authentication strategy, so proxy credentials found later land in the
 * same store. The factory is a singleton, and creation is synchronized on that single instance.
 */
package com.velnenor.swup.network.httpclient;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.SecurityService;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;
import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;
import com.velnenor.swup.network.httpclient.api.ProxyCredentialsProvider;
import com.velnenor.swup.network.httpclient.win.WindowsNTLMSchemeExtFactory;
import com.velnenor.swup.network.httpclient.win.WindowsNegotiateSchemeExtFactory;

import java.net.ProxySelector;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.protocol.RequestAcceptEncoding;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.auth.KerberosSchemeFactory;
import org.apache.http.impl.auth.NTLMSchemeFactory;
import org.apache.http.impl.auth.SPNegoSchemeFactory;
import org.apache.http.impl.auth.win.WindowsCredentialsProvider;
import org.apache.http.impl.client.AIMDBackoffManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.SystemDefaultCredentialsProvider;
import org.apache.http.impl.client.WinHttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * The class to create a {@link CommunicationClient} with a factory pattern.
 *
 */
public class CommunicationClientFactory {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this same object.
     */
    private static final CommunicationClientFactory aInstance = new CommunicationClientFactory();

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Private so the only instance is aInstance; this also makes the synchronized create method
     * serialize every caller.
     */
    private CommunicationClientFactory() {
    }

    /**
     * Gets an instance of this class.
     *
     * @return An instance of this class
     */
    public static CommunicationClientFactory getInstance() {
        return aInstance;
    }

    /**
     * Creates an instance of {@link CommunicationClient} to the specific host. This
     * API does not create any actual network connection, it will happen in a later
     * point when sending a {@link HttpUriRequest}. Multiple calls to this API can
     * be made and one connection will be created for each difference in host.
     *
     * @param config The {@link CommunicationConfiguration} to used to establish a request.
     *
     * @return A instance of {@link CommunicationClientImpl} with the configured host.
     */
    public synchronized CommunicationClient createCommunicationClient(final CommunicationConfiguration config) {

        // The pool is built first because the HttpClient, its backoff manager and the returned
        // client all hold this same instance, and shutting the client down shuts this pool.
        PoolingHttpClientConnectionManager connMgr = this.getConnectionManager(config);

        // Total and per-route limits are set to the same value, so one route may use the whole
        // pool. For example, 10 allows up to 10 parallel connections to the single configured
        // host.
        connMgr.setMaxTotal(config.getMaxNbrConnections());
        connMgr.setDefaultMaxPerRoute(config.getMaxNbrConnections());

        CloseableHttpClient client = initiateCommunicationClient(config, connMgr);

        // The host is validated last, so an invalid host or port throws only after the pool and
        // HttpClient have been built.
        HttpHost host = createHTTPHost(config);
        return new CommunicationClientImpl(client, host, connMgr);

    }

    /**
     * A null or empty host, or a negative port, is rejected with IllegalArgumentException before
     * any HttpHost exists.
     */
    private HttpHost createHTTPHost(final CommunicationConfiguration config) {
        HttpHost httpHost = null;
        if (config.getHost() == null || config.getHost().isEmpty()) {
            throw new IllegalArgumentException("Host name cannot be null or zero in length");
        } else if (config.getPort() < 0) {
            throw new IllegalArgumentException("Port cannot be a negative number");
        } else if (config.getPort() == 0) {
            // Port 0 becomes -1, which HttpClient reads as the scheme's default port. For example,
            // host "example.org" with scheme "https" gives https on port 443; with a null or empty
            // scheme, the one-argument HttpHost defaults to http on port 80.
            httpHost = config.getScheme() == null || config.getScheme().isEmpty()
                    ? new HttpHost(config.getHost())
                    : new HttpHost(config.getHost(), -1, config.getScheme());
        } else {
            // For an explicit port such as 8443, the scheme is passed through when non-empty;
            // otherwise HttpHost uses its default http scheme.
            if (config.getScheme().isEmpty()) {
                httpHost = new HttpHost(config.getHost(), config.getPort());
            } else {
                httpHost = new HttpHost(config.getHost(), config.getPort(), config.getScheme());
            }
        }
        return httpHost;
    }

    private CloseableHttpClient initiateCommunicationClient(final CommunicationConfiguration config,
            final PoolingHttpClientConnectionManager connMgr) {

        HttpClientBuilder builder = null;
        // This provider is shared by the Windows wrapper, the proxy strategy and setCredentials,
        // so credentials stored by any of them are visible to the others.
        final CredentialsProvider systemCredentialsProvider =
                new SystemDefaultCredentialsProvider();

        // When native Windows authentication is available, NTLM and SPNEGO are handled by the
        // Windows extension factories and no Kerberos scheme is registered. Otherwise the stock
        // NTLM, SPNEGO and Kerberos factories are used.
        if (WinHttpClients.isWinAuthAvailable()) {

            Registry<AuthSchemeProvider> authSchemeRegistry = RegistryBuilder
                    .<AuthSchemeProvider>create()
                    .register(AuthSchemes.BASIC, new BasicSchemeFactory(Charset.forName("UTF-8")))
                    .register(AuthSchemes.DIGEST, new DigestSchemeFactory(Charset.forName("UTF-8")))
                    .register(AuthSchemes.NTLM, new WindowsNTLMSchemeExtFactory(null))
                    .register(AuthSchemes.SPNEGO, new WindowsNegotiateSchemeExtFactory(null))
                    .build();

            // Wraps the system provider so the native Windows schemes can use the logged-on user's
            // credentials, while other lookups fall through to the wrapped provider.
            final WindowsCredentialsProvider winCredentialsProvider =
                    new WindowsCredentialsProvider(systemCredentialsProvider);

            // evictExpiredConnections makes the built client run a background evictor that drops
            // expired pooled connections.
            builder = HttpClientBuilder.create()
                    .setDefaultCredentialsProvider(winCredentialsProvider)
                    .setDefaultAuthSchemeRegistry(authSchemeRegistry)
                    .setConnectionManager(connMgr)
                    .evictExpiredConnections();

        } else {

            Registry<AuthSchemeProvider> authSchemeRegistry = RegistryBuilder
                    .<AuthSchemeProvider>create()
                    .register(AuthSchemes.NTLM, new NTLMSchemeFactory())
                    .register(AuthSchemes.BASIC, new BasicSchemeFactory(Charset.forName("UTF-8")))
                    .register(AuthSchemes.DIGEST, new DigestSchemeFactory(Charset.forName("UTF-8")))
                    .register(AuthSchemes.SPNEGO, new SPNegoSchemeFactory())
                    .register(AuthSchemes.KERBEROS, new KerberosSchemeFactory())
                    .build();

            builder = HttpClientBuilder.create()
                    .setDefaultCredentialsProvider(systemCredentialsProvider)
                    .setDefaultAuthSchemeRegistry(authSchemeRegistry)
                    .setConnectionManager(connMgr)
                    .evictExpiredConnections();
        }

        // The backoff manager is given the same pool, so any per-route limit it changes applies
        // only to this client's connections.
        builder.setBackoffManager(new AIMDBackoffManager(connMgr));
        // The connect timeout also bounds the wait for a free pooled connection, so a pool
        // exhausted by the limit set above fails after the same delay as a slow connect.
        builder.setDefaultRequestConfig(RequestConfig.custom()
                .setDecompressionEnabled(true)
                .setExpectContinueEnabled(true)
                .setSocketTimeout(config.getSocketTimeout())
                .setConnectTimeout(config.getConnectionTimeout())
                .setConnectionRequestTimeout(config.getConnectionTimeout())
                .build());

        // The strategy receives the shared system provider, so credentials it fetches from the
        // OSGi proxy credentials service are stored where later proxy challenges look first.
        builder.setProxyAuthenticationStrategy(new EmmaProxyAuthenticationStrategy(
                this.getProxyCredentialsProvider(), systemCredentialsProvider,
                config.useSilentProxyAuthenticationScheme()));

        // The provider is held by reference, so adding credentials after it was handed to the
        // builder still takes effect for the built client.
        this.setCredentials(config, systemCredentialsProvider);
        // Proxy routing is taken from the JVM-wide default ProxySelector, so requests follow
        // whatever proxy settings that selector reports.
        builder.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));
        builder.addInterceptorLast(new RequestAcceptEncoding());
        builder.addInterceptorLast(new ResponseContentEncoding());

        // A null result leaves HttpClient's own default user agent in place.
        String userAgent = this.constructUserAgent(config);
        if (userAgent != null) {
            builder.setUserAgent(userAgent);
        }

        return builder.build();
    }

    /**
     * An explicit user agent in the configuration wins. Otherwise the client info gives, for
     * example, friendly name "Agent", version "2.1" and Java "1.8.0_292", which produce "Agent/2.1
     * (Java/1.8.0_292)".
     */
    private String constructUserAgent(final CommunicationConfiguration config) {

        String userAgent = null;

        if (config.getUserAgent() != null) {
            userAgent = config.getUserAgent();
        } else if (ClientInfoHelper.getClientInfo() != null
                && ClientInfoHelper.getClientInfo().getFriendlyName() != null){

            userAgent = new StringBuilder(
                    ClientInfoHelper.getClientInfo().getFriendlyName()).append("/")
                    .append(ClientInfoHelper.getClientInfo().getVersion().getVersion())
                    .append(" (Java/").append(System.getProperty("java.version")).append(")")
                    .toString();
        }

        return userAgent;
    }

    /**
     * Without pinning, a default pooling manager is returned, which uses the standard http and
     * https socket factories.
     */
    private PoolingHttpClientConnectionManager getConnectionManager(
            final CommunicationConfiguration config) {

        if (config.isCertificatePinningUsed()) {
            // Setup the SSL whitelist context and the connection manager using it together with
            // the plain http context
            SSLContext sslcontext = null;

            try {
                // The checked exception is rethrown unchecked, so createCommunicationClient fails
                // outright instead of returning a client without the TLS context.
                sslcontext = SSLContext.getInstance("TLS");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("Could not create a TLS context.", e);
            }

            try {
                // The SecurityService is looked up through this class's own bundle context each
                // time a pinned client is created.
                SecurityService ss = new OSGiServiceLookUpUtil(FrameworkUtil.getBundle(getClass())
                        .getBundleContext()).getService(SecurityService.class);
                // Passing null key managers means no client certificate is sent, and passing a
                // null SecureRandom means the default one is used. No keys of its own are given,
                // so the security service's trusted CA keys decide when pinning is enabled.
                sslcontext.init(null, new X509TrustManager[] { ss.getX509TrustManager(Collections.emptyList()) }, null);
            } catch (KeyManagementException e) {
                // A failed TLS initialization is also rethrown unchecked, so no client is
                // returned.
                throw new IllegalStateException("Could not initialize TLS context.", e);
            }

            // Only "http" and "https" are registered, and only https goes through the pinned
            // context; plain http connections are unaffected by pinning.
            Registry<ConnectionSocketFactory> reg = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.INSTANCE)
                    .register("https", new SSLConnectionSocketFactory(sslcontext))
                    .build();

            return new PoolingHttpClientConnectionManager(reg);
        }

        return new PoolingHttpClientConnectionManager();
    }

    /**
     * Credentials are stored only when both username and password are non-empty, and they are
     * scoped to the configured host, so other hosts never receive them.
     */
    private void setCredentials(final CommunicationConfiguration config,
            final CredentialsProvider provider) {
        // Set the credentials to use if any
        String username = config.getUsername() == null ? "" : config.getUsername();
        String password = config.getPassword() == null ? "" : config.getPassword();
        if (!(username).isEmpty() && !(password).isEmpty()) {
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
                    config.getUsername(), config.getPassword());
            // Only the username is logged.
            aLogger.info("Authenticating HTTP client with " + config.getUsername());
            // A port of 0 means the default port and is mapped to AuthScope.ANY_PORT, because
            // AuthScope would match 0 exactly.
            provider.setCredentials(new AuthScope(config.getHost(),
                    config.getPort() == 0 ? AuthScope.ANY_PORT : config.getPort()), creds);
        } else {
            // A missing username or password is not an error; the client is built without host
            // credentials.
            aLogger.debug("Skipping authentication: HTTP client username "
                    + "or password was null or empty");
        }
    }

    /**
     * Uses the bundle context from the class to retrieve the proxy credentials provider.
     *
     * @return a OSGi service of type "ProxyCredentialsProvider".
     */
    private ProxyCredentialsProvider getProxyCredentialsProvider() {
        // Looked up once per created client from this class's bundle, and passed into the proxy
        // authentication strategy.
        BundleContext ctx = FrameworkUtil.getBundle(getClass()).getBundleContext();
        OSGiServiceLookUp serviceLookUp = new OSGiServiceLookUpUtil(ctx);
        return serviceLookUp
                .getService(ProxyCredentialsProvider.class);
    }
}
