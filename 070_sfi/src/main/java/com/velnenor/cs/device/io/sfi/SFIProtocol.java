package com.velnenor.cs.device.io.sfi;

import com.velnenor.cs.device.io.generic.protocol.GenericProtocol;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Protocol service used by SFIChannel, found under the PROTOCOL_SFI name. The file-type constants
 * below select how sendFile treats the stream contents.
 */
public interface SFIProtocol extends GenericProtocol {

    /**
     * Used for BP protocol commands, see {@link #sendFile(GenericChannel, InputStream, int, long)}.
     */
    public static final int FILETYPE_BP_LOADER = 0;
    /**
     * Used for BP images commands, see {@link #sendFile(GenericChannel, InputStream, int, long)}.
     */
    public static final int FILETYPE_BP_IMAGE = 1;
    /**
     * Used for AP protocol commands, see {@link #sendFile(GenericChannel, InputStream, int, long)}.
     */
    public static final int FILETYPE_AP_LOADER = 2;
    /**
     * Used for AP security images commands, see {@link #sendFile(GenericChannel, InputStream, int, long)}.
     */
    public static final int FILETYPE_AP_SECURITY = 3;
    /**
     * Used for AP board images commands, see {@link #sendFile(GenericChannel, InputStream, int, long)}.
     */
    public static final int FILETYPE_AP_IMAGE = 4;

    /**
     * Connects to the given device.
     *
     * @param channelIndex
     *            the channel index to connect to
     * @param deviceName
     *            the device name to connect to
     * @return true if successful otherwise false
     * @throws IOException
     *             if there was an error while opening the channel
     */
    boolean connect(int channelIndex, String deviceName) throws IOException;

    /**
     * Closes the connection to the device.
     *
     * @param genericChannel
     *            the connection to disconnect
     * @return true if successful otherwise false
     * @throws IOException
     *             if there was an error while closing the channel
     */
    boolean disconnect(GenericChannel genericChannel) throws IOException;

    /**
     * Sends the data from the input stream to the device.
     *
     * @param genericChannel
     *            the connection to use
     * @param inputStream
     *            the input stream
     * @param fileType
     *            the type of the file
     * @param length
     *            the length in bytes of the input stream
     * @throws LocalIoException
     *             if an error occurred while the file is read on the computer
     * @throws ChannelException
     *             if an error occurred while communicating with the device
     * @throws IOException
     *             if an other error occurred while communicating with the device
     */
    void sendFile(GenericChannel genericChannel, InputStream inputStream, int fileType, long length)
            throws LocalIoException, ChannelException, IOException;

    /**
     * Retrieves the IMEI number from the mobile.
     *
     * @param genericChannel
     *            the connection to use
     *
     * @return a string representing the IMEI number
     * @throws ChannelException
     *             on communication error
     * @throws UnsupportedEncodingException
     *             if the string encoding failed
     */
    String getImei(GenericChannel genericChannel) throws ChannelException, UnsupportedEncodingException;

    /**
     * Retrieves customization version string from the phone.
     *
     * @param genericChannel
     *            the connection to use
     * @return the customization version
     * @throws ChannelException
     *             if communication with the phone fails
     */
    String getCustomizationVersion(GenericChannel genericChannel) throws ChannelException;

    /**
     * Retrieves customization id string from the phone.
     *
     * @param genericChannel
     *            the connection to use
     * @return the customization id.
     * @throws ChannelException
     *             if communication with the phone fails
     */
    String getCustomizationId(GenericChannel genericChannel) throws ChannelException;

    /**
     * Retrieves phone name string from the phone.
     *
     * @param genericChannel
     *            the connection to use
     * @return the phone name.
     * @throws ChannelException
     *             if communication with the phone fails
     */
    String getPhoneName(GenericChannel genericChannel) throws ChannelException;

    /**
     * Retrieves security mode string from the phone.
     *
     * @param genericChannel
     *            the connection to use
     * @return the security mode.
     * @throws ChannelException
     *             if communication with the phone fails.
     */
    String getSecurityMode(GenericChannel genericChannel) throws ChannelException;

    /**
     * Retrieves software id string from the phone.
     *
     * @param genericChannel
     *            the connection to use
     * @return the software id.
     * @throws ChannelException
     *             if communication with the phone fails.
     */
    String getSoftwareId(GenericChannel genericChannel) throws ChannelException;

    /**
     * Retrieves software version string from the phone.
     *
     * @param genericChannel
     *            the connection to use
     * @return the software version.
     * @throws ChannelException
     *             if communication with the phone fails.
     */
    String getSoftwareVersion(GenericChannel genericChannel) throws ChannelException;

    /**
     * Sends enter flash mode command to phone in flash mode.
     *
     * @param genericChannel
     *            the connection to use
     * @throws ChannelException
     *             if communication with the phone fails.
     */
    void enterFlashMode(GenericChannel genericChannel) throws ChannelException;

}
