package com.velnenor.cs.osdeviceservice.api;

/**
 *
 * Device Change Events interface
 *
 * Receives events when device changes occur (ex. plug-in and out of new
 * device). The event shall contain a list of device nodes that have been added
 * or removed
 *
 */
public interface DeviceChangeEventListener {

    /**
     * Called when a device node event has occurred.
     *
     * @param pEvent - DeviceNodeEvent
     */
    void handleDeviceChange(DeviceNodeEvent pEvent);
}
