package com.velnenor.cs.ma.fc.device.channel;

import com.velnenor.cs.osdeviceservice.api.USBLocation;
import com.velnenor.cs.osdeviceservice.api.UniqueDeviceId;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import java.io.IOException;

/**
 * A more generic way of opening and closing a channel.
 *
 */
public interface GenericChannel {

    /**
     * Opens the channel.
     * @throws  IOException if the channel could not be opened.
     */
    void open() throws IOException;

    /**
     * Closes the channel.
     * @return true if successful. Returns true also if it wasn't open.
     * @throws IOException on error
     */
    boolean close() throws IOException;

    /**
     * @return information about the device
     * @throws IOException if failed to get any info from the device
     */
    DeviceInfo getDeviceInfo() throws IOException;

    /**
     * @return the index of the channel.
     */
    int getChannelIndex();

    /**
     * @return The Unique Device ID associated with this channel.
     */
    UniqueDeviceId getUniqueDeviceId();

    /**
     * @return the VidPid of the device
     */
    VidPid getVidPid();

    /**
     * @return The USB-location associated with this channel.
     */
    USBLocation getUSBLocation();

    /**
     * Returns a human readable String describing the devices battery level.
     * @param pRefresh Use cached value if possible. False = use cached value
     * @throws IOException if failed to check the battery level
     * @return a human readable string.
     */
    String getBatteryLevel(boolean pRefresh) throws IOException;

    /**
     * @return true if the channel is ok <br>
     *         false if the channel is not ok and shall not be used
     */
    boolean isValid();

    /**
     * Get hidden channels from the device.
     * @param <T> The class to find
     * @param pClass The class to find
     * @return The found class
     */
    <T> T getSubChannel(Class<T> pClass);

}
