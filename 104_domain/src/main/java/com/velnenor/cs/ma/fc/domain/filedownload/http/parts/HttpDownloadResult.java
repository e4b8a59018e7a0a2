package com.velnenor.cs.ma.fc.domain.filedownload.http.parts;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * The result of downloading something over http.
 * Close this to release the connection.
 */
public class HttpDownloadResult implements AutoCloseable
{
    /**
     * Kept only so that close can release the request.
     */
    private final HttpRequestBase aHttpUriRequestBase;

    private final HttpResponse aHttpResponse;

    private final HttpEntity aHttpEntity;

    private final InputStream aInputStream;

    private final String aContentType;

    /**
     * The constructor, release with {@link #close()}.
     *
     * @param pHttpUriRequestBase The request description that needs to be released
     * @param pHttpResponse The response
     * @param pHttpEntity The http entity needing closing
     * @param pInputStream The stream associated with the http entity
     * @param pContentType The content type
     */
    HttpDownloadResult(final HttpRequestBase pHttpUriRequestBase, final HttpResponse pHttpResponse, final HttpEntity pHttpEntity,
            final InputStream pInputStream, final String pContentType)
    {
        aHttpUriRequestBase = pHttpUriRequestBase;
        aHttpResponse = pHttpResponse;
        aHttpEntity = pHttpEntity;
        aInputStream = pInputStream;
        aContentType = pContentType;
    }

    /**
     * The content-type of the downloaded parts.
     *
     * @return the content type as reported by http
     */
    public String getContentType()
    {
        return aContentType;
    }

    /**
     * @return The data to transfer
     * @throws IOException
     *            Failure at remote side
     */
    public InputStream getInputStream() throws IOException
    {
        return aInputStream;
    }

    /**
     * Only while still connected can you inspect the response headers.
     * @return Response headers. Only use when not closed.
     */
    public HttpResponse getResponse()
    {
        // Headers are valid only before close, because close releases the response.
        return aHttpResponse;
    }

    @Override
    public void close()
    {
        // Releases the request, entity, response and stream together. Use try-with-resources so
        // this runs even when the transfer fails.
        HttpProvider.releaseConnection(aHttpUriRequestBase, aHttpEntity, aHttpResponse, aInputStream);
    }

}
