package com.velnenor.swup.network.httpclient;

import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Implementation of {@link CommunicationClient}.
 *
 */
public class CommunicationClientImpl implements CommunicationClient {

    private final HttpHost aHttpHost;
    private final HttpClient aHttpClient;
    private final PoolingHttpClientConnectionManager aConnMgr;

    /**
     * Not volatile and not synchronized, so concurrent shutdown calls or reads from other threads
     * are not coordinated.
     */
    private boolean aShutdown;

    /**
     * Creates a instance of CommunicationClientImpl.
     *
     * @param httpClient A {@link HttpClient} to actually send the requests.
     * @param httpHost A {@link HttpHost} to specify host name, port and scheme
     *        protocol for the http connection.
     * @param connMgr The connection manager for the client.
     */
    public CommunicationClientImpl(final HttpClient httpClient, final HttpHost httpHost,
            final PoolingHttpClientConnectionManager connMgr) {
        this.aConnMgr = connMgr;
        this.aHttpClient = httpClient;
        this.aHttpHost = httpHost;
        this.aShutdown = false;
    }

    @Override
    public void shutdown() {
        if (!this.aShutdown) {
            // Shutting down the manager closes every pooled connection, so this client cannot be
            // used afterwards.
            this.aConnMgr.shutdown();
            this.aShutdown = true;
        }
    }

    @Override
    public HttpResponse execute(
            final HttpRequest request) throws ClientProtocolException, IOException {
        // Relative requests are sent to the host this client was built for.
        return this.aHttpClient.execute(this.aHttpHost, request);
    }

    @Override
    public HttpResponse executeUri(
            final HttpUriRequest request) throws ClientProtocolException, IOException {
        // The request's own absolute URI decides the target, and the configured host is bypassed.
        return this.aHttpClient.execute(request);
    }

    @Override
    public boolean isShutdown() {
        return this.aShutdown;
    }

    @Override
    public HttpHost getHttpHost() {
        return this.aHttpHost;
    }

}
