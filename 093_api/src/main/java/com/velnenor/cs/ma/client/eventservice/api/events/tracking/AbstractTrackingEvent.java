/*
 * Base for tracking events that pairs a device identifier with a tracking data key. Both are fixed
 * at construction and returned unchanged by the TrackingEvent getters, with getId yielding the
 * device id.
 */
package com.velnenor.cs.ma.client.eventservice.api.events.tracking;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

public abstract class AbstractTrackingEvent extends AbstractEvent implements TrackingEvent {

    private final String aDeviceId;
    private final TrackingDataKey aKey;

    public AbstractTrackingEvent(String pDeviceId, TrackingDataKey pKey) {
        aDeviceId = pDeviceId;
        aKey = pKey;
    }

    @Override
    public TrackingDataKey getKey() {
        return aKey;
    }

    @Override
    public String getId() {
        return aDeviceId;
    }
}
