package com.velnenor.cs.ma.fc.device.channel;

import com.velnenor.cs.osdeviceservice.api.DeviceNode;

/**
 * This class is a wrapper for getting new instances of GenericChannels.
 *
 */
public interface GenericChannelFactory {

    /**
     * @param pDeviceNode the Device Node that was created by the DeviceManager.
     * @return A new instance of {@link GenericChannel}
     */
    GenericChannel getNewInstance(DeviceNode pDeviceNode);

}
