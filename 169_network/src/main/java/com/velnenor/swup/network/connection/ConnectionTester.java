package com.velnenor.swup.network.connection;

import java.net.Proxy;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * Provides a utility to test a connection
 */
public interface ConnectionTester {
    /**
     * Test if a connection is possible.
     *
     * @param testUrl A simple url to access for testing
     * @return true if the connection succeeded, else false
     */
    boolean testConnection(URL testUrl);

    /**
     * Tests if a connection is possible.
     *
     * @param testUrl A simple url to access for testing
     * @param content A regular expression that must match the data retrieved via the <code>testUrl</code>
     * @return true if the connection succeeded and found content that matched the regular expression,
     *         else false
     */
    boolean testConnection(URL testUrl, Pattern content);

    /**
     * Tests if a connection is possible.
     *
     * @param testUrl A simple url to access for testing
     * @param timeout A time in milliseconds to wait for when testing the connection
     * @return true if the connection succeeded, else false
     */
    boolean testConnection(URL testUrl, int timeout);

    /**
     * Tests if a connection is possible.
     *
     * @param testUrl A simple url to access for testing
     * @param timeout A time in milliseconds to wait for when testing the connection
     * @param content A regular expression that must match the data retrieved via the <code>testUrl</code>
     * @return true if the connection succeeded and found content that matched the regular expression,
     *         else false
     */
    boolean testConnection(URL testUrl, int timeout, Pattern content);

    /**
     * Tests if a connection through the given proxy is possible, with the default timeout.
     *
     * @param testUrl A simple url to access for testing
     * @param content A regular expression that must match the data retrieved via the <code>testUrl</code>
     * @param proxy The proxy to connect through, or null to let the default proxy selector decide
     * @return true if the connection succeeded and found content that matched the regular expression,
     *         else false
     */
    boolean testConnection(URL testUrl, Pattern content, Proxy proxy);

    /**
     * @return A default timeout for this tester, defaults to whatever was set in the NetworkPreferences
     */
    int getTestTimeout();
}
