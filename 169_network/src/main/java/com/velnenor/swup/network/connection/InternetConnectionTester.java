package com.velnenor.swup.network.connection;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * A network connection tester, tests the connection.
 */
class InternetConnectionTester implements ConnectionTester {

    private int aDefaultTimeout;
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    InternetConnectionTester(int defaultTimeout) {
        aDefaultTimeout = defaultTimeout;
    }

    @Override
    public boolean testConnection(URL testUrl) {
        return testConnection(testUrl, aDefaultTimeout);
    }

    @Override
    public boolean testConnection(URL testUrl, Pattern content) {
        return testConnection(testUrl, aDefaultTimeout, content);
    }

    @Override
    public boolean testConnection(URL testUrl, int timeout) {
        // "." requires at least one character other than a line terminator, so an empty body fails
        // the test.
        return testConnection(testUrl, timeout, Pattern.compile("."));
    }

    /**
     * Tests if a connection is possible.
     *
     * @param testUrl A simple url to access for testing
     * @param timeout A time in milliseconds to wait for when testing the connection
     * @param content A regular expression that must match the data retrieved via
     *                     the <code>testUrl</code>
     * @return true if the connection succeeded and found content that matched the regular expression,
     *         else false
     */
    public boolean testConnection(URL testUrl, int timeout, Pattern content) {
        return testConnection(testUrl, timeout, content, null);
    }

    @Override
    public boolean testConnection(URL testUrl, Pattern content, Proxy proxy) {
        return testConnection(testUrl, aDefaultTimeout, content, proxy);
    }

    /**
     * Tests the connection through the given proxy; a null proxy leaves the choice to the default
     * proxy selector.
     */
    private boolean testConnection(URL testUrl, int timeout, Pattern content, Proxy proxy) {
        if (testUrl == null) {
            throw new IllegalArgumentException("test url cannot be null");
        }
        Scanner scanner = null;
        boolean result = false;
        try {
            URLConnection urlConnection = proxy != null ? testUrl.openConnection(proxy)
                    : testUrl.openConnection();
            // The same value bounds both connecting and each read, so a slow server can take
            // longer than timeout overall.
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            InputStream dataInput = urlConnection.getInputStream();
            // A null pattern treats a successful open as success without reading the body.
            if (content != null) {
                scanner = new Scanner(dataInput);
                // "\\Z" as delimiter makes next() return the whole remaining input as one token.
                scanner.useDelimiter("\\Z");
                // Throws NoSuchElementException on an empty body, handled below as failure.
                String data = scanner.next();
                result = content.matcher(data).find();
            } else {
                result = true;
            }
        } catch (SocketTimeoutException e) {
            aLogger.info("Timed out while testing connection: " + e.getMessage());
            aLogger.trace(e);
        } catch (IOException e) {
            aLogger.info("Error while testing connection: " + e.getMessage());
            aLogger.trace(e);
        } catch (NoSuchElementException e) {
            aLogger.info("Did not find any contents when testing connection: " + e.getMessage());
            aLogger.trace(e);
        } finally {
            // The input stream is closed only via the scanner; with a null pattern it stays open.
            if (scanner != null) {
                scanner.close();
            }
        }
        return result;
    }

    @Override
    public int getTestTimeout() {
        return aDefaultTimeout;
    }
}
