package com.velnenor.cs.device.io.dfu;

import com.velnenor.cs.device.io.generic.protocol.GenericProtocol;
import com.velnenor.cs.usbflashnative.api.DFUChannel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Defines the capabilities a communication protocol with DFU capability, needs to have.
 */
public interface DFUProtocol extends GenericProtocol
{
    /**
     * Gets the serialnumber from the device
     * 
     * @param channel
     *            The current channel used for communication
     * @return the serialnumber
     * @throws IOException
     *             if there's a problem communicating with the device.
     */
    String getSerialNumber(DFUChannel channel) throws IOException;

    /**
     * Retrieves the Model ID for the current target in case it's a DFU target. Otherwise, e.g. on a target in Normal Mode, an
     * empty string will be returned.
     * 
     * @param channel
     *            The current channel used for communication
     * @return a String representing the DFU Model ID.
     * @throws IOException
     *             if there's a problem communicating with the device.
     */
    String getModel(DFUChannel channel) throws IOException;

    /**
     * Gets this device SW ID
     * 
     * @param channel
     *            The current channel used for communication
     * @return softwareId
     * @throws IOException
     *             if there's a problem communicating with the device.
     */
    String getSoftwareId(DFUChannel channel) throws IOException;

    /**
     * Gets the current version of the device
     * 
     * @param channel
     *            The current channel used for communication
     * @return the current version
     * @throws IOException
     *             if there's a problem communicating with the device.
     */
    String getSoftwareVersion(DFUChannel channel) throws IOException;

    /**
     * Gets the bootloader software id of the Device
     * 
     * @param channel
     *            The current channel used for communication
     * @return the bootloader software id of the Device
     * @throws IOException
     *             if there's a problem communicating with the device.
     */
    String getBootSWId(DFUChannel channel) throws IOException;

    /**
     * Gets the bootloader software version of the Device
     * 
     * @param channel
     *            The current channel used for communication
     * @return the bootloader software version of the Device
     * @throws IOException
     *             if there's a problem communicating with the device.
     */
    String getBootSWVersion(DFUChannel channel) throws IOException;

    /**
     * Gets the CDF Id of the Device
     * 
     * @param channel
     *            The current channel used for communication
     * @return the CDF Id of the Device
     * @throws IOException
     *             if there's a problem communicating with the device.
     */
    String getCDFId(DFUChannel channel) throws IOException;

    /**
     * Gets the CDF version of the Device
     * 
     * @param channel
     *            The current channel used for communication
     * @return the CDF version of the Device
     * @throws IOException
     *             if there's a problem communicating with the device.
     */
    String getCDFVersion(DFUChannel channel) throws IOException;

    /**
     * Gets the File System Id of the Device
     * 
     * @param channel
     *            The current channel used for communication
     * @return the File System Id of the Device
     * @throws IOException
     *             if there's a problem communicating with the device.
     */
    String getFSId(DFUChannel channel) throws IOException;

    /**
     * Gets the File System version of the Device
     * 
     * @param channel
     *            The current channel used for communication
     * @return the File System version of the Device
     * @throws IOException
     *             if there's a problem communicating with the device.
     */
    String getFSVersion(DFUChannel channel) throws IOException;

    /**
     * Gets a number representing the largest size ever allocated.
     * 
     * @param channel
     *            The current channel used for communication
     * @return the number
     * @throws IOException
     *             if there's a problem communicating with the device.
     */
    int getSemcicSize(DFUChannel channel) throws IOException;

    /**
     * Sends a binary file to update the DFU device.
     * 
     * @param channel
     *            The current channel used for communication
     * @param fis
     *            the {@link InputStream} representing the file.
     * @param fileSize
     *            the size of the file in bytes.
     * @return true if the transfer was successful and the device reported a successful update
     * @throws IOException
     *             if there's a problem communicating with the phone
     */
    boolean sendFile(DFUChannel channel, InputStream fis, long fileSize) throws IOException;
}
