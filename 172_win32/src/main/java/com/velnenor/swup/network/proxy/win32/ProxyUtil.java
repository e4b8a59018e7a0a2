package com.velnenor.swup.network.proxy.win32;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ProxyUtil {

    private ProxyUtil() {
    }

    static String[] splitHostAndPort(String hostPort) {
        String host = hostPort;
        String port = "80";
        Matcher matcher = Pattern.compile("(?:[^:/]+:/+)?([^:]+):?(\\d+)?").matcher(hostPort);
        if (matcher.find()) {
            host = matcher.group(1);
            String tempPort = matcher.group(2);
            if (tempPort != null) {
                port = tempPort;
            }
        }
        return new String[] {host, port};
    }
}
