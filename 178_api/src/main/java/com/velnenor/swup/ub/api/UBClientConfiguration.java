package com.velnenor.swup.ub.api;

import java.io.File;

/**
 * Defines the configuration for the UserBehavior client.
 */
public interface UBClientConfiguration {

    /**
     * Returns the storage location.
     * 
     * @return the storage location
     */
    File getStorageLocation();

    /**
     * Returns the number of days to keep user behavior events.
     * 
     * @return the number of days
     */
    int getStorageDays();

    /**
     * Returns the max size of the storage in megabytes.
     * 
     * @return the max size
     */
    int getStorageMaxSizeMb();

    /**
     * Returns the remote configuration URL.
     * 
     * @return the remote configuration URL
     */
    String getRemoteConfigUrl();

    /**
     * Returns the remote configuration refresh rate.
     * 
     * @return the remote configuration refresh rate
     */
    int getRemoteConfigRefreshRate();

    /**
     * Return the event info storage location.
     *
     * @return the event info storage location.
     */
    File getEventInfoStorageLocation();
}
