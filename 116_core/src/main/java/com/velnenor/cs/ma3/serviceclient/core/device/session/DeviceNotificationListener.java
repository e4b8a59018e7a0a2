package com.velnenor.cs.ma3.serviceclient.core.device.session;

import com.velnenor.cs.device.io.generic.connection.device.USBDevice;

/**
 * This class is designed to provide an interface to the notification mechanism
 * on behalf of the communication layer.
 *
 *
 */
public interface DeviceNotificationListener {
    /**
     * Unit is inserted
     *
     * @param usbDevice the device to use.
     * @param usbPort String that contains the USB port being used. May be needed to determine which
     *            device has been plugged in.
     * @return a DeviceUnitSessionLifecycle object that controls the lifecycle of this device.
     */
    public DeviceUnitSessionLifecycle unitAdded(USBDevice usbDevice, String usbPort);

    /**
     * Unit is removed.
     *
     * @param usbDevice the device to use.
     */
    public void unitRemoved(USBDevice usbDevice);
}
