package com.velnenor.cs.network;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Class to create a http GET request string with possible parameters. The
 * constructor takes a url string in parameter and needs to be build before
 * performing the request.
 */
public class GetUrlBuilder {

    private String aUrlStr;
    private int aNbrParams;

    /**
     * Constructs a http GET request string with possible parameters.
     *
     * @param aUrlStr
     *        , the url string.
     */
    public GetUrlBuilder(final String aUrlStr) {
        this.aUrlStr = aUrlStr;
        this.aNbrParams = 0;
    }

    /**
     * Build the http GET request.
     *
     * @return an url
     * @throws MalformedURLException
     */
    public URL build() throws MalformedURLException {
        // Parsing happens only here, so a malformed url or parameter string fails at build time,
        // not when parameters are added.
        return new URL(aUrlStr);
    }

    /**
     * Add name and value pair parameters for the GET request.
     *
     * @param <b>name</b> the parameter name
     * @param <b>value</b> the parameter value. If null, no value is added.
     */
    public void addParameter(final String name, final String value) {
        if (value == null) {
            return;
        }
        if (aNbrParams == 0) {
            if (!aUrlStr.endsWith("?")) {
                aUrlStr += "?";
            }
        } else {
            aUrlStr += "&";
        }
        // The name is appended as given and is not encoded; only the value goes through
        // URLEncoder.
        aUrlStr += name;
        aUrlStr += "=";
        try {
            aUrlStr += URLEncoder.encode(value, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException("The JVM is broken - the Java platform is "  //$NON-NLS-1$
                    + "required to support UTF-8.", e); //$NON-NLS-1$
        }
        // Counts only parameters actually appended, so a skipped null value does not cause a later
        // "&" without a preceding "?".
        aNbrParams++;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return aUrlStr;
    }
}
