package com.velnenor.cs.ma.client.eventservice.api.events.tracking;

/**
 * Populates tracking events with data.
 */
public interface TrackingReceiver {

    /**
     * Populate this object with data.
     *
     * @param event The event to fill with data.
     *
     * @return True if the population was successful, false otherwise.
     */
    public boolean populate(TrackingEvent event);

}
