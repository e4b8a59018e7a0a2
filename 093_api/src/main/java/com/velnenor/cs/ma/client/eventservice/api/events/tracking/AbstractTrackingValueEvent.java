/*
 * Adds to the device-and-key tracking base a single typed value, fixed at construction, which
 * subclasses render through getValueAsString.
 */
package com.velnenor.cs.ma.client.eventservice.api.events.tracking;

public abstract class AbstractTrackingValueEvent<T> extends AbstractTrackingEvent {

    private final T aValue;

    public AbstractTrackingValueEvent(String pDeviceId, TrackingDataKey pKey, T pValue) {
        super(pDeviceId, pKey);
        aValue = pValue;
    }

    public T getValue() {
        return aValue;
    }
}
