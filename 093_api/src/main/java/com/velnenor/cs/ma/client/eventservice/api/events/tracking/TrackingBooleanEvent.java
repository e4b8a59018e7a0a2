/*
 * Tracking event holding a Boolean value.
 */
package com.velnenor.cs.ma.client.eventservice.api.events.tracking;

public class TrackingBooleanEvent extends AbstractTrackingValueEvent<Boolean> {

    public TrackingBooleanEvent(String pDeviceId, TrackingDataKey pKey, Boolean pValue) {
        super(pDeviceId, pKey, pValue);
    }

    @Override
    public String getValueAsString() {
        // A null value yields null rather than the text null, and otherwise true or false.
        return getValue() != null ? getValue().toString() : null;
    }
}
