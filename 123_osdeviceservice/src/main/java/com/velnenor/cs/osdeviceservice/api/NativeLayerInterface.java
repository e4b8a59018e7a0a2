package com.velnenor.cs.osdeviceservice.api;

import java.io.IOException;
import java.util.List;

/**
 *
 * Native layer API used as interface between OSDeviceService and OS layer
 *
 */
public  interface  NativeLayerInterface {

    /**
     * Get device node entry queries the SetupAPI to get the device nodes for
     * the connected devices.
     *
     * @return a list of all connected device nodes
     * @throws IOException
     */
    List<DeviceNode> getDeviceNodeForConnectedDevices() throws IOException;

    /**
     * Set the parent object to receive event callback
     *
     * @param pProxy
     */
    void setCallbackInterface(NativeCallbackInterface pProxy);

    /**
     * Get the USB location (USB HUB device path) for the pUniqueDeviceId.
     *
     * @param pUniqueDeviceId - A device unique identifier.
     *                        Ex. USB\\VID_0FCE&PID_0DDE\\SE20BZ9C2
     * @return - The UsbLocation object for the pUniqueDeviceId
     * @throws IOException
     */
    USBLocation getUSBLocationForUniqueDeviceId(String pUniqueDeviceId)
            throws IOException;

    /**
     * @param pUniqueDeviceId - A device unique identifier.
     *                        Ex. USB\VID_0FCE&PID_0DDE\SE20BZ9C1
     * @param pPortNumber     - The port number of the device.
     * @return - The UsbCompanionLocation object for the pUniqueDeviceId
     */
    USBLocation getUSBCompanionLocation(String pUniqueDeviceId, long pPortNumber);
}
