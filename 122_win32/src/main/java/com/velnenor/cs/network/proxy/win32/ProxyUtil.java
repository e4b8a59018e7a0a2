package com.velnenor.cs.network.proxy.win32;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for all win32 proxy resolvers.
 *
 *
 */
final class ProxyUtil {

    private ProxyUtil() {
    }

    /**
     * Splits a string into two parts, <host, port>.
     *
     * @param proxyServerValue String (URL) with the hostname/port to split
     * @return array with host/port pair
     */
    static String[] splitHostAndPort(String proxyServerValue) {
        String hostname = proxyServerValue;
        // Used when no digits follow the host.
        String port = "80"; //$NON-NLS-1$

        Pattern p = Pattern.compile("(?:[^:/]+:/+)?([^:]+):?(\\d+)?"); //$NON-NLS-1$
        Matcher m = p.matcher(proxyServerValue);
        if (m.find()) {
            hostname = m.group(1);
            String aPort = m.group(2);
            if (aPort != null) {
                port = aPort;
            }
        }
        return new String[] { hostname, port };
    }
}
