/*
 * Memoizes another evaluator's proxy lists in a two-level map, first by destination host and then
 * by PAC script URI. A lookup that misses calls the wrapped evaluator, and the result is stored
 * only when it is non-empty, so failed or empty evaluations are tried again on the next call.
 * Cache reads and writes are synchronized on this instance, but the miss-evaluate-store sequence
 * is not. Concurrent misses for the same key may therefore each evaluate, and the later store
 * wins.
 */
package com.velnenor.cs.network.proxy.pac;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.network.internal.NetworkErrorCodes;

import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link PacScriptEvaluator} which caches the result of another
 * {@link PacScriptEvaluator}
 */
public class CachingPacScriptEvaluator implements PacScriptEvaluator {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Keys are the host text and the PAC URL converted to URI, so two destination URLs with the
     * same host share one entry even when their paths differ.
     */
    private final Map<String, Map<URI, List<Proxy>>> aHostToPacProxies;
    private final PacScriptEvaluator aScriptEvaluator;

    /**
     * Construct an instance which uses the provided {@link PacScriptEvaluator}
     * to create PAC proxies and caches these
     *
     * @param aEvaluator The {@link PacScriptEvaluator} to use when resolving
     *            PAC proxies.
     */
    public CachingPacScriptEvaluator(PacScriptEvaluator aEvaluator) {
        aScriptEvaluator = aEvaluator;
        aHostToPacProxies = new HashMap<String, Map<URI, List<Proxy>>>();
    }

    @Override
    public List<Proxy> findProxyFor(URL aHostUrl, URL aPacUrl) {
        String host = aHostUrl.getHost();
        List<Proxy> proxies = getFromCache(host, aPacUrl);
        if (proxies == null) {
            proxies = aScriptEvaluator.findProxyFor(aHostUrl, aPacUrl);
            if (proxies != null && !proxies.isEmpty()) {
                addToCache(host, aPacUrl, proxies);
            }
        }
        return proxies;
    }

    synchronized List<Proxy> getFromCache(String aHost, URL aPac) {
        List<Proxy> proxies = null;
        Map<URI, List<Proxy>> hostPacs = aHostToPacProxies.get(aHost);
        if (hostPacs != null) {
            try {
                // If the URL cannot be converted to a URI, the error is logged and null is
                // returned, which the caller treats as a cache miss.
                proxies = hostPacs.get(aPac.toURI());
            } catch (URISyntaxException e) {
                aLogger.error(NetworkErrorCodes.EC_C2_009, "URL cannot be converted to URI", e);
            }
        }
        return proxies;
    }

    synchronized void addToCache(String aHost, URL aPac, List<Proxy> aList) {
        Map<URI, List<Proxy>> hostPacs = aHostToPacProxies.get(aHost);
        if (hostPacs == null) {
            hostPacs = new HashMap<URI, List<Proxy>>();
            aHostToPacProxies.put(aHost, hostPacs);
        }
        try {
            // On a conversion failure nothing is stored for this PAC, but the host's inner map
            // created above stays in place.
            hostPacs.put(aPac.toURI(), aList);
        } catch (URISyntaxException e) {
            aLogger.error(NetworkErrorCodes.EC_C2_010, "URL cannot be converted to URI", e);
        }
    }
}
