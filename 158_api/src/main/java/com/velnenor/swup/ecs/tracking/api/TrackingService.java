package com.velnenor.swup.ecs.tracking.api;

import com.velnenor.swup.ecs.tracking.api.xml.TrackingRepresentation;

/**
 * Service for tracking data
 */
public interface TrackingService {

    /**
     * Sets the configuration needed to store and upload tracking data
     *
     * @param iConfig
     *            configuration needed to store and upload tracking data
     */
    public void setConfig(TrackingConfiguration iConfig);

    /**
     * Checks the tracking configuration
     *
     * @return true if the configuration check is successful.
     *         False otherwise
     */
    public boolean checkConfig();

    /**
     * Use this method to send tracking data.
     *
     * @param iData
     *            the tracking data to be sent
     */
    public void sendTrackingData(TrackingRepresentation iData);

    /**
     * Checks if there is stored tracking data that has not been sent yet
     *
     * @return true if stored tracking data waits to be sent.
     *         False otherwise
     */
    public boolean hasUnsentTracking();
}
