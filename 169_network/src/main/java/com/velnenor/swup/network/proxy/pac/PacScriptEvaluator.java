package com.velnenor.swup.network.proxy.pac;

import java.net.Proxy;
import java.net.URL;
import java.util.List;

/**
 * Interface for evaluating PAC-script.
 *
 */
public interface PacScriptEvaluator {

    /**
     * Find proxy for given URL based on the provided
     * PAC-script.
     *
     * @param aUrl The URL to be executed.
     * @param aPacScriptUrl The URL from where the PAC-script can be downloaded.
     */
    List<Proxy> findProxyFor(URL aUrl, URL aPacScriptUrl);

    /**
     * Find proxy for given URL based on the provided PAC-script.
     *
     * @param aUrl The URL to be executed.
     * @param aPacScript
     */
    List<Proxy> findProxyFor(URL aUrl, String aPacScript);

    /**
     * Clear the cache.
     */
    void clearCache();
}
