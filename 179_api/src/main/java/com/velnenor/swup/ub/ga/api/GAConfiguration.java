package com.velnenor.swup.ub.ga.api;

import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;

/**
 * {@link CommunicationConfiguration} implementation used for Google Analytics.
 */
public class GAConfiguration implements IGAConfiguration {

    /**
     * All fields are final and set only in the constructor, so an instance never changes; a new
     * tracking ID or API version needs a new GAConfiguration.
     */
    private final String aHost;
    private final int aPort;
    private final String aScheme;
    private final int aConnectionTimeout;
    private final int aMaxNbrConnections;
    private final String aTrackingID;
    private final int aAPIVersion;
    private final String aSinglePath;
    private final String aBatchPath;
    private final String aUserAgent;
    private final String aGAID;

    /**
     * Constructor for {@link GAConfiguration}.
     * 
     * @param apiToken
     *            Google Analytics tracking ID
     * @param port
     *            the port used by the service
     * @param host
     *            the host used by the service
     * @param scheme
     *            the scheme used by the service
     * @param maxNbrConnections
     *            maximum number of connections allowed
     * @param connectionTimeout
     *            timeout when waiting for a connection
     * @param APIVersion
     *            the API version to be used
     * @param singlePath
     *            the single hit path used by the service
     * @param batchPath
     *            the batch hit path used by the service
     * @param userAgent
     *            user agent to be used by the service
     * @param GAID
     *            Google Analytics ID of the target tracking
     */
    public GAConfiguration(String apiToken, int APIVersion, String host, String scheme,
            int maxNbrConnections, int connectionTimeout, int port, String singlePath,
            String batchPath, String userAgent, String GAID) {
        // The constructor takes its arguments in a different order from the fields; swapping two
        // int arguments (port, timeout, connection count) compiles silently, so callers must match
        // the signature exactly.
        aTrackingID = apiToken;
        aAPIVersion = APIVersion;
        aHost = host;
        aScheme = scheme;
        aMaxNbrConnections = maxNbrConnections;
        aConnectionTimeout = connectionTimeout;
        aPort = port;
        aSinglePath = singlePath;
        aBatchPath = batchPath;
        aUserAgent = userAgent;
        aGAID = GAID;
    }

    @Override
    public String getUserAgent() {
        return aUserAgent;
    }

    @Override
    public String getUsername() {
        // Hits are sent without credentials, so the username is always the empty string.
        return "";
    }

    @Override
    public String getPassword() {
        // The password is always the empty string, in line with getUsername.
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
        // The socket timeout reuses the connection timeout, so one setting bounds both connecting
        // and waiting for data.
        return aConnectionTimeout;
    }

    @Override
    public String getScheme() {
        return aScheme;
    }

    @Override
    public boolean isCertificatePinningUsed() {
        // Certificate pinning is always off for this configuration.
        return false;
    }

    @Override
    public int getMaxNbrConnections() {
        return aMaxNbrConnections;
    }

    /**
     * Returns the Google Analytics tracking ID.
     * 
     * @return The tracking ID that should be used
     */
    public String getTrackingID() {
        return aTrackingID;
    }

    /**
     * Returns the API version.
     * 
     * @return requested API version
     */
    public int getAPIVersion() {
        return aAPIVersion;
    }

    /**
     * Returns the single path to be used.
     * 
     * @return single path
     */
    public String getSinglePath() {
        return aSinglePath;
    }

    /**
     * Returns the batch path to be used.
     * 
     * @return batch path
     */
    public String getBatchPath() {
        return aBatchPath;
    }

    /**
     * Returns the GA ID to be used.
     * 
     * @return GA ID
     */
    public String getGAID() {
        return aGAID;
    }

    @Override
    public boolean useSilentProxyAuthenticationScheme() {
        // Always true for this configuration, unlike the other boolean flag, which is always
        // false.
        return true;
    }
}
