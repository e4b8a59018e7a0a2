package com.velnenor.swup.ub.ga.api;

import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;

/**
 * {@link CommunicationConfiguration} of a Google Analytics service, with the values that every
 * hit sent to Google Analytics carries.
 */
public interface IGAConfiguration extends CommunicationConfiguration {

    /**
     * Returns the Google Analytics tracking ID (the Measurement ID for GA4).
     *
     * @return The tracking ID that should be used
     */
    String getTrackingID();

    /**
     * Returns the API version.
     *
     * @return requested API version
     */
    int getAPIVersion();

    /**
     * Returns the path used to send a single hit.
     *
     * @return single path
     */
    String getSinglePath();

    /**
     * Returns the path used to send several hits in one request.
     *
     * @return batch path
     */
    String getBatchPath();

    /**
     * Returns the GA ID (the client ID) to be used.
     *
     * @return GA ID
     */
    String getGAID();
}
