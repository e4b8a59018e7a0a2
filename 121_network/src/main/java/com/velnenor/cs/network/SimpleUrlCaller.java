package com.velnenor.cs.network;

import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;

/**
 * A simplified url caller
 *
 * <p>Makes the assumption that the read inputstream is of a readable textual
 * format. This assumption will forbid the caller from reading binary data for
 * instance. To workaround this there should be written an other method with
 * outputting OutputStreams on which the caller and the other bundle can decide.
 *
 */
public class SimpleUrlCaller {

    private final int aReadTimeout;

    /**
     * Constructs the url caller
     *
     * <p>Timeout set to zero makes it infinite in timeout.
     *
     * @param readTimeout The waiting time that readings are maximum allowed to
     *        block in milliseconds
     */
    public SimpleUrlCaller(final int readTimeout) {
        aReadTimeout = readTimeout;
    }

    /**
     * Reads the contents of a URL as a UTF-8 String.
     *
     * @param aUrl The url to call and read
     * @param connectionProvider The provider opening the connection
     * @return The read stream
     * @throws IOException If the connection fails
     */
    public String callUrlAndReturnString(final URL aUrl,
                                         final URLConnectionProvider connectionProvider)
            throws IOException {
        final URLConnection connection = connectionProvider.openConnection(aUrl);

        // This overrides the read timeout the provider set from preferences, so the constructor
        // value wins; zero means blocking without limit.
        connection.setReadTimeout(aReadTimeout);

        connection.connect();

        BufferedInputStream bufferedInputStream = null;

        try {
            final InputStream inputStream = connection.getInputStream();
            bufferedInputStream = new BufferedInputStream(inputStream);

            Reader reader;
            // The body is always decoded as UTF-8 whatever charset the server declares, so
            // non-UTF-8 text may come back garbled.
            reader = new InputStreamReader(bufferedInputStream, StandardCharset.UTF_8_CHARSET);
            final Writer writer = new StringWriter();

            final char[] buffer = new char[1024];
            int n;
            // Copies in 1024-char chunks until end of stream; an empty body returns an empty
            // string.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            return writer.toString();
        } finally {
            // Closing the buffered stream also closes the connection's input stream it wraps;
            // exceptions from close are swallowed so a read failure is not hidden.
            StreamUtils.closeQuietly(bufferedInputStream);
        }
    }

}
