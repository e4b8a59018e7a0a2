package com.velnenor.cs.device.io.mgmnt;

import com.velnenor.cs.device.io.generic.connection.device.DeviceCreationFilter;

/**
 * This interface can be used to activate/deactivate the
 * device IO.
 */
public interface DeviceManagement {

    /**
     * Starts the device management and the detect devices.
     *
     * @param pDeviceCreationFilter is the device creation filter.
     */
    void start(DeviceCreationFilter pDeviceCreationFilter);

    /**
     * Stops the device management.
     */
    void stop();

    /**
     * Checks if device management is active.
     *
     * @return Returns true if it is active.
     */
    boolean isActive();

}
