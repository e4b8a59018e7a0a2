package com.velnenor.swup.ub.ga.api;

import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;

/**
 * {@link CommunicationConfiguration} implementation used for Google Analytics 4.
 */
public class GA4Configuration implements IGAConfiguration {

    private final String aHost;
    private final int aPort;
    private final String aScheme;
    private final int aConnectionTimeout;
    private final int aMaxNbrConnections;
    private final String aMeasurementID;
    private final int aAPIVersion;
    private final String aSinglePath;
    private final String aUserAgent;
    private final String aGAID;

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
        aMeasurementID = measurementID;
        aAPIVersion = APIVersion;
        aHost = host;
        aScheme = scheme;
        aMaxNbrConnections = maxNbrConnections;
        aConnectionTimeout = connectionTimeout;
        aPort = port;
        aSinglePath = singlePath;
        aUserAgent = userAgent;
        aGAID = GAID;
    }

    @Override
    public String getUserAgent() {
        return aUserAgent;
    }

    @Override
    public String getUsername() {
        return "";
    }

    @Override
    public String getPassword() {
        return "";
    }

    @Override
    public String getHost() {
        return aHost;
    }

    @Override
    public int getPort() {
        return aPort;
    }

    @Override
    public int getConnectionTimeout() {
        return aConnectionTimeout;
    }

    @Override
    public int getSocketTimeout() {
        return aConnectionTimeout;
    }

    @Override
    public String getScheme() {
        return aScheme;
    }

    @Override
    public boolean isCertificatePinningUsed() {
        return false;
    }

    @Override
    public int getMaxNbrConnections() {
        return aMaxNbrConnections;
    }

    /**
     * Returns the Google Analytics 4 Measurement ID.
     *
     * @return The Measurement ID that should be used
     */
    @Override
    public String getTrackingID() {
        return aMeasurementID;
    }

    @Override
    public int getAPIVersion() {
        return aAPIVersion;
    }

    @Override
    public String getSinglePath() {
        return aSinglePath;
    }

    /**
     * Google Analytics 4 takes several events in one request on the same path as a single event.
     *
     * @return the single path
     */
    @Override
    public String getBatchPath() {
        return aSinglePath;
    }

    @Override
    public String getGAID() {
        return aGAID;
    }

    @Override
    public boolean useSilentProxyAuthenticationScheme() {
        return true;
    }
}
