package com.velnenor.cs.deviceremover.api;

import com.velnenor.cs.devicemanager.api.DeviceInstanceMatch;

/**
 * Supplies the device instances to remove, kept in two groups: standard devices and network
 * devices.
 */
public interface DeviceMatchList {

    /**
     * Gets the list of matched standard device instances as explained in {@link DeviceInstanceMatch}.
     * @return        a list of matched standard device instances.
     */
    DeviceInstanceMatch[] getStandardDeviceMatchList();

    /**
     * Gets the list of matched network device instances as explained in {@link DeviceInstanceMatch}.
     * @return        a list of matched network device instances.
     */
    DeviceInstanceMatch[] getNetworkDeviceMatchList();

}
