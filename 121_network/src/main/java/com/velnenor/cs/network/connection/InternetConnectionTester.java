/*
 * Decides whether a URL is reachable by opening it, reading the whole response as one string and
 * searching it for a regular expression. The overloads all lead to the three-argument
 * testConnection. A missing timeout is filled from the constructor's default and a missing pattern
 * with ".". Failures to connect or read are logged and turned into false, while null arguments
 * throw IllegalArgumentException.
 */
package com.velnenor.cs.network.connection;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * An internet connection tester
 */
class InternetConnectionTester implements ConnectionTester {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private int aDefaultTimeout;

    InternetConnectionTester(final int defaultTimeout) {
        aDefaultTimeout = defaultTimeout;
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.network.connection.ConnectionTester#testConnection(java.net.URL)
     */
    @Override
    public boolean testConnection(final URL url) {
        return testConnection(url, aDefaultTimeout);
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.network.connection.ConnectionTester#testConnection(java.net.URL, int)
     */
    @Override
    public boolean testConnection(final URL url, final int timeout) {
        // "." matches any one character other than a line terminator, so any response containing
        // such a character passes, while a body of only line breaks fails.
        return testConnection(url, timeout, Pattern.compile("."));
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.network.connection.ConnectionTester#testConnection(java.net.URL, int,
     * java.util.regex.Pattern)
     */
    @Override
    @SuppressWarnings("resource")
    public boolean testConnection(final URL url,
                                  final int timeout,
                                  final Pattern pattern) {
        if (url == null) {
            throw new IllegalArgumentException("test url cannot be null"); //$NON-NLS-1$
        }
        if (pattern == null) {
            throw new IllegalArgumentException("pattern cannot be null"); //$NON-NLS-1$
        }

        InputStream inputStream = null;
        Scanner scanner = null;
        try {
            final URLConnection conn = url.openConnection();
            // The same timeout bounds connecting and each read separately, so a slow response can
            // take longer than it overall; zero means no limit.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            inputStream = conn.getInputStream();
            scanner = new Scanner(inputStream);
            // With \Z as delimiter the scanner returns the whole body as one token, decoded with
            // the platform default charset. An empty body makes next() throw
            // NoSuchElementException, which yields false.
            scanner.useDelimiter("\\Z"); //$NON-NLS-1$

            return pattern.matcher(scanner.next()).find();

        } catch (final SocketTimeoutException e) {
            // SocketTimeoutException is caught before IOException because it is a subclass, which
            // keeps timeouts under their own message.
            aLogger.info("Timed out while testing connection: " + e.getMessage()); //$NON-NLS-1$
        } catch (final IOException e) {
            aLogger.info("Error while testing connection: " + e.getMessage()); //$NON-NLS-1$
        } catch (final NoSuchElementException e) {
            aLogger.info("Did not find any contents when testing connection: " + e.getMessage()); //$NON-NLS-1$
        } finally {
            // Closing the scanner also closes the stream it wraps. If opening the connection or
            // the stream failed, scanner is still null and nothing is closed.
            if (scanner != null) {
                scanner.close();
            }
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.velnenor.cs.network.connection.ConnectionTester#testConnection(java.net.URL,
     * java.util.regex.Pattern)
     */
    @Override
    public boolean testConnection(final URL url, final Pattern pattern) {
        return testConnection(url, aDefaultTimeout, pattern);
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.network.connection.ConnectionTester#getTestTimeout()
     */
    @Override
    public int getTestTimeout() {
        return aDefaultTimeout;
    }
}
