package com.velnenor.cs.device.io.generic.connection.device;

import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;

/**
 * Filter for allowing device creation.
 */
public interface DeviceCreationFilter {

    /**
     * Is called when a new USB device is plugged in and before the device will be created.
     *
     * @param node the node that the device would be created from.
     * @param config the config that the device would be creates with.
     * @return true if the device should be created otherwise false.
     */
    boolean shallDeviceBeCreated(DeviceNode node, DeviceConfig config);
}
