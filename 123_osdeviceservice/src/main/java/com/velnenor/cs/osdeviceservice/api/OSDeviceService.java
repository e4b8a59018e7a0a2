package com.velnenor.cs.osdeviceservice.api;

import java.io.IOException;
import java.util.List;

/**
 * Published by the bundle activator as an OSGi service.
 */
public interface OSDeviceService {

    /**
     * Register a DeviceChangeEventListener that will receive callbacks for device change events
     *
     * @param pListener - the listener instance that will receive the calls
     */
    void addDeviceChangeEventListener(DeviceChangeEventListener pListener);

    /**
     * Remove a DeviceChangeEventListener from listener pool
     *
     * @param pListener - the listener instance that will be removed
     */
    void removeDeviceChangeEventListener(DeviceChangeEventListener pListener);

    /**
     * Get the list of connected devices for the current computer
     *
     * Get the list of connected devices. <br>
     * Ex. <br>
     * <code>
     * mDevices = GetConnectedDevices()
     * Iterate mDevices() {
     * <br>
     *     • Device description = "EzDevAppMon"<br>
     *     • Device name = "EzDevAppMon - LGE65EEc5e15(COM23)"<br>
     *     • Serial number = "LGE65EEc5e15"<br>
     * <br>
     * }
     * </code>
     *
     * @return - List of strings for all connected devices
     * @throws IOException
     */
    List<DeviceNode> getConnectedDevices() throws IOException;

    /**
     * Get the count of connected YubiKeys with valid driver.
     *
     * @return - The number of YubiKeys connected.
     * @throws IOException
     */
    int getConnectedYubiKeys() throws IOException;

    /**
     * Gets the usb location (USB HUB device path) for the pUniqueDeviceId.
     *
     * @param pUniqueDeviceId - Unique Device Identifier. Ex. \\?\USB#VID_0FCE&amp;PID_0DDE#SE2GKA6AS#{6ac27878-a6fa-4155-ba85-f98f491d4f33}
     * @return Usb Location
     * @throws IllegalArgumentException if pUniqueDeviceId is null
     * @throws IOException if the unique device id is not found.
     */
    USBLocation getUSBLocation(UniqueDeviceId pUniqueDeviceId) throws IllegalArgumentException, IOException;

    /**
     * Based on the usb device path of a USB HUB and a port number this method will try
     * to get the other device path and port number connected to the SAME USB HUB (ONLY)
     * but will refer to the same physical USB device connected to the USB HUB.
     * <p>
     * </p>
     * In other words, a device can have two USB connections (ex. USB 2.0 and USB 3.0) connected
     * to the same USB HUB, but the OS interprets them as two different USB devices.
     * This method helps in order to locate the other USB device connected to the HUB that
     * is in fact the same physical USB device.
     * <p>
     * Note: even if the physical device does not have two connections, this method needs to know the
     * location of at least <b>one</b> connection of that device.
     *
     * @param pUniqueDeviceId - Unique Device Identifier. Ex. USB\VID_0FCE&PID_0DDE\SE20BZ9C1
     * @param pPortNumber     - The port number of the device.
     * @return the USB Location object, containing the path of the USB HUB to which the
     * device is connected and the port number.
     */
    USBLocation getUSBCompanionLocation(UniqueDeviceId pUniqueDeviceId, int pPortNumber);

}
