/*
 * Tracking event holding a collection status.
 */
package com.velnenor.cs.ma.client.eventservice.api.events.tracking;

public class TrackingCollectionStatusEvent
        extends AbstractTrackingValueEvent<CollectingStatus> {

    public TrackingCollectionStatusEvent(String pDeviceId, TrackingDataKey pKey,
            CollectingStatus pValue) {
        super(pDeviceId, pKey, pValue);
    }

    @Override
    public String getValueAsString() {
        // Returns the enum identifier, e.g. COLLECTOR_FULL, not its display text, and the value
        // must be non-null.
        return getValue().name();
    }
}
