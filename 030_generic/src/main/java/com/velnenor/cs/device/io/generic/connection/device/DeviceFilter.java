package com.velnenor.cs.device.io.generic.connection.device;

import com.velnenor.cs.osdeviceservice.api.DeviceNode;

/**
 * Filter for opting in devices having been added to the list of connected devices.
 *
 */
public interface DeviceFilter extends DeviceCreationFilter {

    /**
     * Is called when an unsupported OS device are present.
     *
     * @param node osdeviceservice device node that isn't supported.
     */
    void foundUnsupportedDeviceNode(DeviceNode node);

}
