package com.velnenor.cs.network.connection;

import java.net.URL;
import java.util.regex.Pattern;

/**
 * Tests a URL to see whether it's online or not
 */
public interface ConnectionTester {

    /**
     * Tests if an URL is reachable with a connection of a certain timeout
     * 
     * @param url the url to test
     * @param timeout the timeout to wait to fail
     * @return true if it's deemed a success to contact the URL
     */
    boolean testConnection(URL url, int timeout);

    /**
     * Tests if an URL is reachable with a predefined connection timeout
     * 
     * @param url the url to test
     * @return true if it's deemed a success to contact the URL
     */
    boolean testConnection(URL url);

    /**
     * Tests if an URL is reachable with a predefined connection timeout if the
     * pattern is found in the response text.
     * 
     * @param url the url to test
     * @param pattern the pattern to find in the response
     * @return true if the connection is answering with the pattern matching
     */
    boolean testConnection(URL url, Pattern pattern);

    /**
     * Tests if an URL is reachable with a connection of a certain timeout if the
     * pattern is found in the response text
     * 
     * @param url the url to test
     * @param timeout the timeout to wait to fail
     * @param pattern the pattern to find in the response
     * @return true if it's deemed a success to contact the URL
     */
    boolean testConnection(URL url, int timeout, Pattern pattern);

    /**
     * Gets the test timeout value used in the test when none is specified for
     * one test
     * 
     * @return The connection timeout value
     */
    int getTestTimeout();

}
