package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.ma3.common.communication.objectifiers.Objectifier;
import com.sonyericsson.cs.ma3.common.data.ng.Binarifiable;
import com.velnenor.cs.network.URLConnectionProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

/**
 * Gets, conditionally, content from a URL. Also sends time stamp and gets time stamp used to know if it has been updated since last time.
 */
public class IfModifiedSinceUrlCall<T extends Binarifiable> implements Callable<IfModifiedSinceUrlCallResponse<T>> {

    private final URL aUrl;

    private final Objectifier aObjectifier;

    private final Class<T> aClass;

    private final boolean aIsResourceZipped;

    private final long aSavedLastModified;

    private final boolean aReturnBinarifiable;

    /**
     * Creates a new instance of IfModifiedSinceUrlCall.
     *
     * @param aUrl
     *            URL to make call to.
     * @param aObjectifier
     *            An objectifier to create Object representative of the data at the URL.
     * @param aClass
     *            Class which the response from URL should map to.
     * @param aIsResourceZipped
     *            Indicates if the resource is zipped or not.
     * @param aSavedLastModified
     *            Saved time stamp that will be used for determining if the payload at the URL should be downloaded
     * @param aReturnBinarifiable
     *            Indicates if the returned object should be a class implementing Binarifiable
     */
    public IfModifiedSinceUrlCall(URL aUrl, Objectifier aObjectifier, Class<T> aClass, boolean aIsResourceZipped, long aSavedLastModified,
        boolean aReturnBinarifiable) {
        this.aUrl = aUrl;
        this.aObjectifier = aObjectifier;
        this.aClass = aClass;
        this.aIsResourceZipped = aIsResourceZipped;
        this.aSavedLastModified = aSavedLastModified;
        this.aReturnBinarifiable = aReturnBinarifiable;
    }

    /**
     * @return {@link IfModifiedSinceUrlCallResponse} holding the last modified time stamp of the resource located at the URL,
     *         and the {@link Binarifiable} retrieved from the URL using the Objectifier if the resource had changed, otherwise <code>null</code>
     * @throws Exception
     *             thrown in case of network issues or issues using the objectifier
     */
    @Override
    public IfModifiedSinceUrlCallResponse<T> call() throws Exception {
        URLConnection connection = null;
        try {
            connection = openConnection();

            long lastModified = getLastModified(connection);
            // A time stamp not newer than the saved one means unchanged. For example, with a saved
            // stamp of 1000, a server value of 1000 skips the download and 1001 downloads. A
            // missing Last-Modified header reads as 0 and so also counts as unchanged.
            if (lastModified <= aSavedLastModified) {
                // Callers that asked for a Binarifiable would otherwise get a null body, so an
                // unchanged resource is an error for them.
                if (aReturnBinarifiable) {
                    throw new RuntimeException("We currently do not support returning a Binarifiable when it has not been modified.");
                }
                return new IfModifiedSinceUrlCallResponse<T>(null, lastModified);
            }

            // Only a newer resource reaches this point. The stream is GZIP-wrapped when the
            // resource is zipped.
            InputStream is = getInputStream(connection);
            T binarifiable = aObjectifier.objectify(is, aClass);
            return new IfModifiedSinceUrlCallResponse<T>(binarifiable, lastModified);
        } finally {
            // Runs on every path, including the early return and exceptions. Connections that are
            // not HTTP are left as they are.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    long getLastModified(URLConnection connection) throws Exception {
        // The saved stamp must be set before connect(), because URLConnection refuses it once
        // connected. It is sent as If-Modified-Since.
        connection.setIfModifiedSince(aSavedLastModified);
        connection.connect();
        return connection.getLastModified();
    }

    URLConnection openConnection() throws IOException {
        return URLConnectionProvider.getInstance().openConnection(aUrl);
    }

    InputStream getInputStream(URLConnection connection) throws IOException {
        InputStream is = connection.getInputStream();
        if (aIsResourceZipped) {
            is = new GZIPInputStream(is);
        }
        return is;
    }

    @Override
    public String toString() {
        return aUrl.toString();
    }

}
