/*
 * Describes one search entry for countDeviceInstances: a match string and which device field it is
 * compared against.
 */
package com.velnenor.cs.devicemanager.api;

/**
 * Interface for device search queries
 */
public interface DeviceInstanceMatch {

    /**
     * Possible getProperty values: match against the device description or the hardware ID.
     */
    public static final int MATCH_DEVICEDESC = 0;
    public static final int MATCH_HARDWAREID = 1;

    int getProperty();

    String getMatchString();
}
