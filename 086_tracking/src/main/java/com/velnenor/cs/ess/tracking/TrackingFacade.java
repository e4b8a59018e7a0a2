/*
 * Contract for a tracking component: it accepts a TrackingConfig, sends one
 * TrackingRepresentation, and retries sends that failed earlier.
 */
package com.velnenor.cs.ess.tracking;

import com.velnenor.cs.ess.tracking.xml.TrackingRepresentation;

public interface TrackingFacade {

    void setConfig(final TrackingConfig config);

    void sendTrackingData(final TrackingRepresentation trackingData);

    void retrySendForFailedTrackingData();
}
