/*
 * Tracking event holding a String value.
 */
package com.velnenor.cs.ma.client.eventservice.api.events.tracking;

public class TrackingStringEvent extends AbstractTrackingValueEvent<String> {

    public TrackingStringEvent(String pDeviceId, TrackingDataKey pKey, String pValue) {
        super(pDeviceId, pKey, pValue);
    }

    @Override
    public String getValueAsString() {
        // The stored string is returned as is, so null stays null.
        return getValue();
    }
}
