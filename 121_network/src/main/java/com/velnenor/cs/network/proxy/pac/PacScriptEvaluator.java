package com.velnenor.cs.network.proxy.pac;

import java.net.Proxy;
import java.net.URL;
import java.util.List;

/**
 * An evaluator for PAC scripts
 */
public interface PacScriptEvaluator {

    /**
     * Find the proxies used to access aDestinationUrl using a Pac Script
     * located at aPacUrl
     *
     * @param aDestinationUrl the url to access
     * @param aPacUrl location of the pac script to use when determining proxy
     * @return list of proxies used to access aDestinationUrl
     */
    List<Proxy> findProxyFor(URL aDestinationUrl, URL aPacUrl);
}
