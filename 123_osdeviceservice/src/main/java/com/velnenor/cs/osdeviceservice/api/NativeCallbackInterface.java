package com.velnenor.cs.osdeviceservice.api;

/**
 *
 * Callback interface from native layer
 *
 */
public interface NativeCallbackInterface {

    /**
     * Handle device removed event
     *
     * @param pDeviceNode - Device node with parameters for the device.
     */
    public void callbackDeviceRemoved(DeviceNode pDeviceNode);

    /**
     * Handle new device added event
     *
     * @param pDeviceNode - Device node with parameters for the device.
     */
    public void callbackDeviceAdded(DeviceNode pDeviceNode);
}
