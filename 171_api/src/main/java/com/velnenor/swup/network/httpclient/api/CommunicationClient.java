package com.velnenor.swup.network.httpclient.api;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * This is the facing interface of a client, and works for client-server communication.
 */
public interface CommunicationClient {

    /**
     * Send an HTTP or an HTTPS request to the host (server).
     *
     * @param request
     *         Request to be executed.
     * @return Server's response.
     */
    HttpResponse execute(HttpRequest request) throws ClientProtocolException, IOException;

    /**
     * Sends HTTP upload/download request to the client. This method does NOT retry, meaning if it
     * needs to handle an error from the host (server) it is up to the caller to do a retry.
     *
     * @param request
     *         Request containing URI for the update URL.
     * @return Server's response.
     */
    HttpResponse executeUri(HttpUriRequest request) throws ClientProtocolException, IOException;

    /**
     * Only function that will permanently close this client.
     */
    void shutdown();

    /**
     * Check whether this client is shutdown.
     *
     * @return True if this client is shutdown, otherwise false.
     */
    boolean isShutdown();

    /**
     * Returns the host object associated to this client.
     */
    HttpHost getHttpHost();
}
