package com.velnenor.cs.ma.fc.core.network;

import java.net.URL;
import java.util.regex.Pattern;

/**
 * Network test URL
 */
public class NetworkTestURL {
    
    /** URL to be tested */
    private final URL aUrl;
    
    /** Pattern expected in the response of the tested url */
    private final Pattern aPattern;

    /**
     * Constructor.
     *
     * @param pUrl URL that is to be tested
     * @param pExpRegex expected reg ex for the response
     */
    public NetworkTestURL(final URL pUrl, final String pExpRegex) {
        // Only the URL is checked; a null regex makes Pattern.compile throw a
        // NullPointerException, and an invalid one throws PatternSyntaxException.
        if (pUrl == null) {
            throw new IllegalArgumentException("Test url must not be null");
        }

        aUrl = pUrl;

        // Compiled once here so each test run reuses the pattern instead of recompiling it.
        aPattern = Pattern.compile(pExpRegex);
    }

    /**
     * Returns the URL to be tested.
     *
     * @return aUrl
     */
    public URL getUrl() {
        return aUrl;
    }

    /**
     * Returns the reg ex for expected.
     *
     * @return the compiled match pattern
     */
    public Pattern getMatchPattern() {
        return aPattern;
    }

}
