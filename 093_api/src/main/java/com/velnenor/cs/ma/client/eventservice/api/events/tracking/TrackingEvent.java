package com.velnenor.cs.ma.client.eventservice.api.events.tracking;

/**
 * All tracking events have an id, a String value and a {@link TrackingDataKey}
 */
public interface TrackingEvent {

    /**
     * Get the id of the device that this event belongs to.
     *
     * @return The device id.
     */
    public String getId();

    /**
     * Get the key identifying the data that this event contains.
     *
     * @return The key.
     */
    public TrackingDataKey getKey();

    /**
     * @return The value of the event
     */
    public String getValueAsString();

}
