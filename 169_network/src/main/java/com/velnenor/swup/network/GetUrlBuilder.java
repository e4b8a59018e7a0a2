package com.velnenor.swup.network;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Provides a builder capable of creating query URL strings encoded with UTF-8.
 *
 */
public class GetUrlBuilder {
    private String aUrlStr;
    private int aNbrParams;

    public GetUrlBuilder(String urlStr) {
        aUrlStr = urlStr;
        aNbrParams = 0;
    }

    public URL build() throws MalformedURLException {
        return new URL(aUrlStr);
    }

    /**
     * Add the given parameter to the base URL if a value is supplied.
     *
     * @param key the parameter name
     * @param value the parameter value, skipped if <code>null</code>
     */
    public void addParameter(String key, String value) {
        // Null values drop the whole parameter, key included, and do not count toward the
        // separator logic.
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

        // Only the value is encoded; the key is appended as given.
        aUrlStr += key;
        aUrlStr += "=";

        try {
            aUrlStr += URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // As the JVM is specified to support UTF-8 this should never happen
            throw new RuntimeException("The JVM is broken - the Java platform is required to support UTF-8.",
                    e);
        }

        // Counts appended parameters only, so skipped nulls never cause a leading "&".
        aNbrParams++;
    }

    @Override
    public String toString() {
        return aUrlStr;
    }
}
