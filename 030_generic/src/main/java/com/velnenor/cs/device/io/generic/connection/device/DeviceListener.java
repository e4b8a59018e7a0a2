package com.velnenor.cs.device.io.generic.connection.device;

/**
 * Used for getting notifications of device events.
 *
 */
public interface DeviceListener {

    /**
     * Notifies that a new {@link USBDevice} was added.
     *
     * @param usbDevice the new {@link USBDevice}.
     * @param hubDevicePath
     *            the hub device path.
     */
    void deviceAdded(USBDevice usbDevice, String hubDevicePath);

    /**
     * Notifies that a {@link USBDevice} was removed.
     *
     * @param usbDevice the removed {@link USBDevice}.
     */
    void deviceRemoved(USBDevice usbDevice);

    /**
     * Notifies that the device management was stopped.
     */
    void deviceManagementStopped();
}
