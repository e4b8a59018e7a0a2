package com.velnenor.cs.ma.fc.domain.filedownload.http.parts;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.domain.internal.FCDomainErrorCodes;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

/**
 * Helper class for downloading lists or parts of files
 */
class HttpProvider {

    /**
     * Logger for this class
     */
    protected static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Pause between retries of a 5xx reply; with MAX_TRIES this bounds the wait to about 12 x 5000
     * ms = 60 s.
     */
    private static final int SLEEP_TIME = 5000;

    /**
     * Counts every request, the first included, so at most 12 executions and 11 sleeps.
     */
    private static final int MAX_TRIES = 12; // 1 minute

    /** Exclusive upper bound of the HTTP error status codes */
    private static final int HTTP_600 = 600;

    /**
     * Download a file/list from URL
     *
     * @param pCommunicationClient
     * @param pURL
     * @return
     * @throws IOException
     * @throws URISyntaxException
     */
    static HttpDownloadResult downloadFromURL(
        CommunicationClient pCommunicationClient,
        URL pURL,
        long pOffset)
        throws IOException, URISyntaxException {
        // Stays null until the very end; the finally block uses that to decide whether this method
        // still owns the resources.
        HttpDownloadResult vHttpDownloadResult = null;
        HttpGet vGet = null;
        HttpEntity vEntity = null;
        HttpResponse vHttpResponse = null;
        InputStream vInputStream = null;

        try {
            vGet = new HttpGet(pURL.toURI());
        } catch (URISyntaxException vURISyntaxException) {
            throw new IOException("URL was incorrect: " + pURL.toString(), vURISyntaxException);
        }

        try {
            // An offset of zero or less sends a plain GET for the whole body.
            if (pOffset > 0) {
                // Ok, we have got more than zero bytes, so resume...
                // using byte offsets here
                String vRange = Long.toString(pOffset);

                // Open-ended range, e.g. offset 1024 gives "bytes=1024-", asking for everything
                // from byte 1024 on.
                Header vRangeHeader = new BasicHeader("Range", "bytes=" + vRange + "-");
                vGet.addHeader(vRangeHeader);
                aLogger.info("Added range header: " + vRangeHeader);
            }

            // using retry logic to see if file download can be retrieved by retry.
            vHttpResponse = getWithRetries(vGet, pCommunicationClient);

            int vResponseCode = vHttpResponse.getStatusLine().getStatusCode();
            // Only 200 and 206 pass; a 5xx still present after the retries ends up here as an
            // IOException.
            if (!isResponseCodeValid(vResponseCode)) {
                aLogger.error(FCDomainErrorCodes.EC_B9_001, "Response code: "
                        + vResponseCode + " is not valid. " + getResponseHeaders(vHttpResponse));
                if (vResponseCode >= 400 && vResponseCode < HTTP_600) {
                    aLogger.debug("Reason phrase: "
                            + vHttpResponse.getStatusLine().getReasonPhrase());
                }
                throw new IOException(
                    "Got invalid response code: " + vResponseCode);
            }

            vEntity = vHttpResponse.getEntity();
            if (vEntity == null) {
                throw new IOException(
                    "There's no body in the HTTP response");
            }

            Header vContentTypeHeader = vEntity.getContentType();
            String vContentTypeValue = vContentTypeHeader == null ? null : vContentTypeHeader.getValue();
            // A missing content type is passed on as an empty string, so the result never holds
            // null here.
            final String vContentType = vContentTypeValue == null ? "" : vContentTypeValue;

            aLogger.debug("Response: " + vHttpResponse.getStatusLine() + ", Content type: "
                    + vContentType + ". HTTP response headers: "
                    + getResponseHeaders(vHttpResponse));

            vInputStream = vEntity.getContent();
            if (vInputStream == null) {
                throw new IOException(
                    "Could not get Inputstream from HTTP response");
            }

            // Must run before the result is built so the stream the caller gets already starts at
            // pOffset.
            handlePartialContent(vInputStream, vHttpResponse.getStatusLine().getStatusCode(), pOffset);
            vHttpDownloadResult = new HttpDownloadResult(
                vGet, vHttpResponse, vEntity, vInputStream, vContentType);
            return vHttpDownloadResult;
        } finally {
            // Any exception before the return leaves the result null, so everything opened so far
            // is released here; on success the caller owns the request, entity, response and
            // stream.
            if (vHttpDownloadResult == null) {
                // Release the connection if no download result is returned.
                releaseConnection(vGet, vEntity, vHttpResponse, vInputStream);
            }
            //else if a download result is returned resources should be released when complete (success/failure/cancel).
        }
    }

    /**
     * Validate the response code
     *
     * @param pResponseCode
     * @return true if valid, false otherwise
     */
    protected static boolean isResponseCodeValid(int pResponseCode) {
        // 206 is the reply to a honoured Range header, 200 a full body (possibly fast-forwarded in
        // handlePartialContent).
        if (pResponseCode == 200 || pResponseCode == 206) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Executes the request and retries it if the server reply was an error
     * code in the 500-599 range.
     */
    private static HttpResponse getWithRetries(HttpGet pGet, CommunicationClient pCommClient)
        throws IOException {
        // Only 5xx replies are retried; other codes, including 4xx, return at once for the caller
        // to judge.
        int vCurrentTry = 0;
        HttpResponse vHttpResponse = null;
        boolean vRetry;
        do {
            vCurrentTry++;
            vRetry = false;
            if (vHttpResponse != null) {
                // Release the previous 5xx response before trying again.
                EntityUtils.consumeQuietly(vHttpResponse.getEntity());
                HttpClientUtils.closeQuietly(vHttpResponse);
            }
            aLogger.debug(String.format("Executing: %s", pGet.getURI().toString()));
            // An IOException from the client is not retried and leaves this method directly.
            vHttpResponse = pCommClient.executeUri(pGet);

            int vResponseCode = vHttpResponse.getStatusLine().getStatusCode();
            if (vResponseCode >= 500 && vResponseCode < HTTP_600) {
                aLogger.warn(vResponseCode
                        + " status when trying to fetch file chunk, retrying. Headers: "
                        + getResponseHeaders(vHttpResponse));
                // The 5xx response is released before the next try; after the last try it is
                // returned as is.
                vRetry = true;
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException ie) {
                    aLogger.warn("Sleep interrupted while waiting to retry fetching of file chunk, will do no more tries");
                    // Stop retrying and return the 5xx response; restoring the flag lets callers
                    // still see the interrupt.
                    vRetry = false;
                    // Make sure the interrupted flag in the thread gets toggled.
                    Thread.currentThread().interrupt();
                }
            }
        } while (vRetry && vCurrentTry < MAX_TRIES);

        return vHttpResponse;
    }

    private static String getResponseHeaders(HttpResponse pHttpResponse) {
        StringBuilder vHeaderInfo = new StringBuilder();
        Header[] vHeaders = pHttpResponse.getAllHeaders();
        // Returns an empty string when there are no headers, so log messages never show "null".
        if (vHeaders != null) {
            for (Header vHeader : vHeaders) {
                vHeaderInfo.append(vHeader.getName())
                        .append("=")
                        .append(vHeader.getValue())
                        .append(" ");
            }
            return vHeaderInfo.toString();
        } else {
            return "";
        }
    }

    /**
     * Check if the HTTP server seems to ignore byte range requests, as if so,
     * we need to fast-forward to the correct position.
     *
     * @param pStatusCode the HTTP response status code
     * @param pOffset the offset that we shall skip to
     * @throws IOException if some reading is involved and something goes wrong
     */
    private static void handlePartialContent(
        InputStream pInputStream,
        int pStatusCode,
        long pOffset)
        throws IOException {
        // A 200 to a ranged request means the server sent the whole body, so the first pOffset
        // bytes have to be dropped by hand.
        if ((pOffset > 0) && (pStatusCode == 200)) {
            aLogger.debug("HTTP header 'Range' not supported by server. Will try skipping: "
                    + pOffset + " bytes.");
            // skip may stop short of the request, so keep skipping until pOffset is reached or the
            // stream ends; a remaining shortfall is only logged.
            long vSkipped = 0;
            while (vSkipped < pOffset) {
                long vStep = pInputStream.skip(pOffset - vSkipped);
                if (vStep <= 0) {
                    if (pInputStream.read() < 0) {
                        break;
                    }
                    vStep = 1;
                }
                vSkipped += vStep;
            }
            if (pOffset != vSkipped) {
                aLogger.warn(
                    "Attempt to skip: " + pOffset +
                            ". Actual skipped: " + vSkipped);
            }
        }
    }

    /**
     * Helper method to release http resources.
     *
     * @param pHttpUriRequestBase
     * @param pHttpEntity
     * @param pHttpResponse
     * @param pInputStream
     */
    protected static void releaseConnection(
        HttpRequestBase pHttpUriRequestBase,
        HttpEntity pHttpEntity,
        HttpResponse pHttpResponse,
        InputStream pInputStream) {
        // Each resource may be null, depending on how far downloadFromURL got before failing.
        if (pHttpUriRequestBase != null) {
            pHttpUriRequestBase.reset();
        }
        if (pHttpEntity != null) {
            // Drains the rest of the body; this may read a lot if the body is large.
            EntityUtils.consumeQuietly(pHttpEntity);
        }
        if (pHttpResponse != null) {
            HttpClientUtils.closeQuietly(pHttpResponse);
        }
        if (pInputStream != null) {
            try {
                pInputStream.close();
            } catch (IOException pIOException) {
                aLogger.debug("Could not close input stream", pIOException);
            }
        }
    }
}
