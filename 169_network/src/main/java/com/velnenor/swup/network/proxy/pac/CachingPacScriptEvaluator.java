/*
 * Wraps another PacScriptEvaluator and remembers its result per host name, so later lookups for
 * any URL on the same host skip script evaluation. Entries are kept until clearCache is called.
 * They are keyed by host alone, not by the script or its URL.
 */
package com.velnenor.swup.network.proxy.pac;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This decorator class will cache the evaluated result in order to prevent the same result to be evaluated over and
 * over again.
 *
 */
public class CachingPacScriptEvaluator implements PacScriptEvaluator {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final Map<String, List<Proxy>> aHostToPacProxies;

    private final PacScriptEvaluator aScriptEvaluator;

    /**
     * Constructor.
     *
     * @param aPacScriptEvaluator The script evaluator to parse the PAC script.
     */
    public CachingPacScriptEvaluator(PacScriptEvaluator aPacScriptEvaluator) {
        aScriptEvaluator = aPacScriptEvaluator;
        aHostToPacProxies = new HashMap<>();
    }

    @Override
    public List<Proxy> findProxyFor(URL aUrl, URL aPacScriptUrl) {

        String host = aUrl.getHost();
        // Lookup and store are separate synchronized calls, so concurrent misses for one host may
        // each run the wrapped evaluator, and the later store wins.
        List<Proxy> cachedProxy = getFromCache(host);

        // A missing or empty entry counts as a miss. A host whose evaluation gave no proxies is
        // therefore evaluated again on each call, and its empty result is stored anew.
        if (cachedProxy == null || cachedProxy.isEmpty()) {
            cachedProxy = aScriptEvaluator.findProxyFor(aUrl, aPacScriptUrl);

            addToCache(host, cachedProxy);
        }

        return cachedProxy;
    }

    @Override
    public List<Proxy> findProxyFor(URL aUrl, String aScript) {
        String host = aUrl.getHost();
        List<Proxy> cachedProxy = getFromCache(host);

        if (cachedProxy == null || cachedProxy.isEmpty()) {
            cachedProxy = aScriptEvaluator.findProxyFor(aUrl, aScript);

            addToCache(host, cachedProxy);
        }

        return cachedProxy;
    }

    @Override
    public synchronized void clearCache() {
        aHostToPacProxies.clear();
    }

    synchronized List<Proxy> getFromCache(final String aHost) {
        return aHostToPacProxies.get(aHost);
    }

    synchronized void addToCache(final String aHost, final List<Proxy> aPacProxy) {
        aHostToPacProxies.put(aHost, aPacProxy);
    }
}
