package com.velnenor.swup.network.proxy;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Proxy selector that offers its own proxy lists for the http and https protocols. Other
 * protocols are left to the default selector, whose proxies are also appended after the own ones.
 */
class MAProxySelector extends ProxySelector {

    private static final String PROTOCOL_HTTP = "http";
    private static final String PROTOCOL_HTTPS = "https";

    /**
     * The first proxy of each list is offered first; a failed connection moves it to the end.
     */
    private final LinkedList<Proxy> aHttpProxies = new LinkedList<>();
    private final LinkedList<Proxy> aSSLProxies = new LinkedList<>();

    /**
     * Selector used for protocols other than http and https.
     */
    private final ProxySelector aDefaultSelector;

    /**
     * Read from the system property http.nonProxyHosts once, when the selector is created; null
     * when the property is not set.
     */
    private final Pattern aNonProxyHostPattern;

    /**
     * Constructor.
     *
     * @param pProxies the proxies for both http and https, may not be null or empty
     * @param pDefaultSelector the selector for other protocols
     */
    MAProxySelector(List<Proxy> pProxies, ProxySelector pDefaultSelector) {
        if (pProxies == null || pProxies.isEmpty()) {
            throw new IllegalArgumentException("list must contain at least one proxy");
        }

        // Both lists start from the same proxies but are set and rotated independently.
        aHttpProxies.addAll(pProxies);
        aSSLProxies.addAll(pProxies);
        aDefaultSelector = pDefaultSelector;
        aNonProxyHostPattern = buildNonProxyHostPattern(System.getProperty("http.nonProxyHosts"));
    }

    @Override
    public List<Proxy> select(URI pUri) {
        if (pUri == null) {
            throw new IllegalArgumentException("URI cannot be null");
        }

        List<Proxy> proxies = new ArrayList<>();
        String host = pUri.getHost();
        String protocol = pUri.getScheme();

        if ("localhost".equals(host) || "127.0.0.1".equals(host)) {
            // Local access never goes through a proxy.
            proxies.add(Proxy.NO_PROXY);
            return proxies;
        }

        if (PROTOCOL_HTTP.equalsIgnoreCase(protocol)) {
            if (isNonProxyHost(host)) {
                proxies.add(Proxy.NO_PROXY);
                return proxies;
            }
            synchronized (this) {
                proxies.addAll(aHttpProxies);
            }
        } else if (PROTOCOL_HTTPS.equalsIgnoreCase(protocol)) {
            synchronized (this) {
                proxies.addAll(aSSLProxies);
            }
        }

        // The proxies of the default selector follow, without the ones already in the list. For
        // other protocols they are the whole list.
        for (Proxy proxy : aDefaultSelector.select(pUri)) {
            if (!proxies.contains(proxy)) {
                proxies.add(proxy);
            }
        }

        return proxies;
    }

    /**
     * Moves the failed first proxy of the protocol's list to the end, so that the next select
     * offers the following proxy first. Example: [A, B, C] becomes [B, C, A].
     */
    @Override
    public synchronized void connectFailed(URI pUri, SocketAddress pAddress, IOException pException) {
        if (pUri == null || pAddress == null || pException == null) {
            throw new IllegalArgumentException("arguments cannot be null");
        }

        String protocol = pUri.getScheme();
        if (PROTOCOL_HTTP.equalsIgnoreCase(protocol) && aHttpProxies.size() > 1) {
            aHttpProxies.addLast(aHttpProxies.removeFirst());
        } else if (PROTOCOL_HTTPS.equalsIgnoreCase(protocol) && aSSLProxies.size() > 1) {
            aSSLProxies.addLast(aSSLProxies.removeFirst());
        }
    }

    synchronized void setHttpProxies(List<Proxy> pProxies) {
        aHttpProxies.clear();
        aHttpProxies.addAll(pProxies);
    }

    synchronized void setSSLProxies(List<Proxy> pProxies) {
        aSSLProxies.clear();
        aSSLProxies.addAll(pProxies);
    }

    /**
     * @return a copy of the current http proxies, in the order they are offered
     */
    synchronized List<Proxy> getHttpProxies() {
        return new ArrayList<>(aHttpProxies);
    }

    /**
     * @return a copy of the current https proxies, in the order they are offered
     */
    synchronized List<Proxy> getSSLProxies() {
        return new ArrayList<>(aSSLProxies);
    }

    private boolean isNonProxyHost(String pHost) {
        return aNonProxyHostPattern != null && pHost != null
                && aNonProxyHostPattern.matcher(pHost).matches();
    }

    /**
     * Builds one pattern from a http.nonProxyHosts value such as "*.corp.example|build.lab": the
     * hosts are separated by '|' and may start or end with the wildcard '*'. Entries with other
     * characters than word characters, '-', '.' and '*' are dropped.
     *
     * @return the pattern, or null if the value holds no usable host
     */
    private static Pattern buildNonProxyHostPattern(String pNonProxyHosts) {
        if (pNonProxyHosts == null) {
            return null;
        }

        StringBuilder pattern = new StringBuilder();
        for (String host : pNonProxyHosts.split("\\|")) {
            String trimmed = host.trim();
            if (!trimmed.matches("[\\w\\-\\.\\*]+")) {
                continue;
            }
            if (pattern.length() > 0) {
                pattern.append('|');
            }
            pattern.append("(?:").append(trimmed.replace(".", "\\.").replace("*", ".*")).append(')');
        }

        if (pattern.length() == 0) {
            return null;
        }

        try {
            return Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            return null;
        }
    }
}
