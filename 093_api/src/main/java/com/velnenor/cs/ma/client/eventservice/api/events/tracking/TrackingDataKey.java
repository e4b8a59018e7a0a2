package com.velnenor.cs.ma.client.eventservice.api.events.tracking;

/**
 * Different tracking keys for data collection tracking during RCA sessions
 */
public enum TrackingDataKey {
    /**
     * This is the only key, so every tracking event shares it.
     */
    RCADataCollection
}
