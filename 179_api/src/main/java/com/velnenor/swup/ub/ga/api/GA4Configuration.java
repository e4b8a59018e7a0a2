package com.velnenor.swup.ub.ga.api;

import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;

/**
 * {@link CommunicationConfiguration} implementation used for Google Analytics 4. Measurement
 * events are posted one request at a time, so the batch path is the single path.
 */
public class GA4Configuration extends GAConfiguration {

    /**
     * Constructor for {@link GA4Configuration}.
     *
     * @param measurementID
     *            Google Analytics 4 Measurement ID
     * @param APIVersion
     *            the API version to be used
     * @param host
     *            the host used by the service
     * @param scheme
     *            the scheme used by the service
     * @param maxNbrConnections
     *            maximum number of connections allowed
     * @param connectionTimeout
     *            timeout when waiting for a connection
     * @param port
     *            the port used by the service
     * @param singlePath
     *            the path used by the service
     * @param userAgent
     *            user agent to be used by the service
     * @param GAID
     *            Google Analytics ID of the client
     */
    public GA4Configuration(String measurementID, int APIVersion, String host, String scheme,
            int maxNbrConnections, int connectionTimeout, int port, String singlePath,
            String userAgent, String GAID) {
        super(measurementID, APIVersion, host, scheme, maxNbrConnections, connectionTimeout, port, singlePath,
                singlePath, userAgent, GAID);
    }
}
