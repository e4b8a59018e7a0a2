package com.velnenor.swup.network;

import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;

/**
 * Can be used for all network requests that require us to pass some parameters
 * on in URL and are happy with the response being inside the body of the HTTP response.
 */
public class SimpleUrlCaller {

    private final int aReadTimeout;

    public SimpleUrlCaller(int readTimeout) {
        aReadTimeout = readTimeout;
    }

    /**
     * Calls provided url via the provided connection and reads the response body.
     *
     * @throws IOException if any errors occurs
     */
    public String callUrlAndReturnString(URL theUrl, URLConnectionProvider connProvider) throws IOException {


        URLConnection connection = connProvider.openConnection(theUrl);
        // Overrides the read timeout that the provider already set from preferences with the one
        // given to this caller.
        connection.setReadTimeout(aReadTimeout);

        connection.connect();
        BufferedInputStream in = null;
        try {

            in = new BufferedInputStream(connection.getInputStream());

            // The body is always decoded as UTF-8, regardless of any charset the response
            // declares.
            InputStreamReader reader = new InputStreamReader(in, StandardCharset.UTF_8_CHARSET);

            Writer writer = new StringWriter();
            // Reads in 1024-char chunks until end of stream, so the whole body is held in memory.
            char[] buffer = new char[1024];
            int n = reader.read(buffer);

            while (n != -1) {
                writer.write(buffer, 0, n);
                n = reader.read(buffer);
            }
            return writer.toString();
        } finally {
            // Closing the buffered stream also closes the connection's input stream; the reader
            // needs no separate close.
            StreamUtils.closeQuietly(in);
        }

    }
}
