package com.velnenor.swup.network.proxy.pac;

import com.velnenor.swup.network.URLConnectionProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Reads a resource, such as a PAC script, from a URL into a string.
 */
public final class UrlResourceReader {

    private UrlResourceReader() {
        // Declared to hide the public constructor
    }

    /**
     * Reads the whole resource as UTF-8 text. The connection gets the timeouts of the network
     * preferences; file URLs are read as well.
     *
     * @param aUrl the location of the resource
     * @return the content of the resource
     * @throws IOException if the resource cannot be opened or read
     */
    public static String readAsString(URL aUrl) throws IOException {
        URLConnection connection = URLConnectionProvider.getInstance().openConnection(aUrl);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
