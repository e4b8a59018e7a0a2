package com.velnenor.cs.device.io.sfi.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.sfi.protocol.api.SFIFlashNative;
import com.velnenor.cs.device.io.sfi.protocol.api.SFIFlashNativeFactory;
import com.velnenor.cs.device.io.sfi.protocol.logging.SFIProtocolErrorCodes;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.io.IOException;

/**
 * SFIFlashService class is a wrapper to retrieve InfoString and to open data flash stream.
 */
public class SFIFlashService {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private SFIFlashNative aNativeLayer;

    /**
     * The native layer may be null when no factory was set; every call except cleanup then throws
     * NullPointerException.
     */
    SFIFlashService(SFIFlashNative realLayer) {
        this.aNativeLayer = realLayer;
    }

    private static SFIFlashService aInstance = null;

    private static SFIFlashNativeFactory aNativeFactory = null;

    /**
     * Retrieve the instance for SFIFlashService.
     * @return The SFIFlashService instance.
     */
    public static SFIFlashService getInstance() {
        // Not synchronized. The factory is read only when the instance is first created, so a
        // later setFactory has no effect on an instance that already exists.
        if (aInstance == null)
        {
            SFIFlashNative nativeLayer = null;
            if (aNativeFactory != null) {
                nativeLayer = aNativeFactory.getSFIFlashNative();
            }
            aInstance = new SFIFlashService(nativeLayer);
        }
        return aInstance;
    }

    /**
     * Sets the factory for this class.
     *
     * @param theFactory The factory to set.
     */
    public static void setFactory(SFIFlashNativeFactory theFactory) {
        // Replaces the factory used by the next creation; it does not rebuild the current
        // instance.
        aNativeFactory = theFactory;
    }

    /**
     * Cleans up the class and its resources.
     *
     * @return Whether the cleanup was successful.
     */
    public boolean cleanup() {
        boolean success = true;
        if (aNativeLayer != null) {
            success = aNativeLayer.cleanup();
        }
        return success;
    }
    /**
     * A change of state. Depending on states in which you are, you may need to send several state changes for chained state shift between bootloader / flasher / online / shutdown.
     * @param theInterfaceElementId   The interface id element the state should be changed on.
     * @param theState                The constant predefining the change of state requested.
     * @return                        Is set to true when the describe state change has succeeded.
     * @throws                        ChannelException If it fails
     * @see                           {@link SFIConstants}
     */
    public boolean changeState(int theInterfaceElementId, int theState) throws ChannelException {
        boolean isSuccess = false;
        try {
            // A false return means the device refused the change, while an IOException becomes a
            // ChannelException.
            isSuccess = aNativeLayer.changeState(theInterfaceElementId, theState);
        } catch (IOException e) {
            aLogger.error(SFIProtocolErrorCodes.EC_F9_B03, "IOException occured. Throwing it to upper layers...");
            throw new ChannelException(e);
        }
        return isSuccess;
    }
    /**
     * Connects you to one of multiple devices connected to the same host device and tries to connect to a device.
     * @param theInterfaceElementId    USB interface element id e.g. hub id.
     * @param theConnectionProviderId  The hardware url to identify a phone with.
     * @return                         True on connect success, false on error.
     * @throws IOException In case of error.
     */
    public boolean connect(int theInterfaceElementId, String theConnectionProviderId)
                                                    throws IOException {
        boolean isSuccess = false;
        try {
            // Argument order is swapped here to match SFIFlashNative.connect(url, id).
            isSuccess = aNativeLayer.connect(theConnectionProviderId, theInterfaceElementId);
        } catch (IOException e) {
            aLogger.error(SFIProtocolErrorCodes.EC_F9_B07, "IOException occured. Throwing it to upper layers...");
            // The exception is rewrapped as IOException, not ChannelException, unlike the stream
            // methods.
            throw new IOException(e);
        }
        return isSuccess;
    }

    /**
     * Gets information about a existing connection.
     * @param theInterfaceElementId  should be the interface element id supplied when connecting
     * @return           A string describing the phone.
     * @throws ChannelException       Throws out any IO exception in ChannelException wrapper
     */
    public String getInfo(int theInterfaceElementId) throws ChannelException {
        String infoResult = null;
        try {
            // The result may be null if the native layer returns null; it is passed through
            // unchanged.
            infoResult = aNativeLayer.getInfo(theInterfaceElementId);
        } catch (IOException e) {
            aLogger.error(SFIProtocolErrorCodes.EC_F9_B08, "IOException occured. Throwing it to upper layers...");
            throw new ChannelException(e);
        }
        return infoResult;
    }

    /**
     * Opens a open stream for writing flash data using the given data type.
     * @param theInterfaceElementId   should be the interface element id supplied when connecting.
     * @param dataType                should be the datatype from the flash data tree offered by the sfi host.
     * @return                        true when a stream was successfully opened for the given chipset and datatype.
     * @throws                        ChannelException Throws out any IO exception
     */
    public boolean openFlashStream(int theInterfaceElementId, int dataType) throws ChannelException {
        boolean isSuccess = false;
        try {
            // The boolean result is ignored by SFIFileSender, so a failed open goes on to write
            // anyway.
            isSuccess = aNativeLayer.openFlashStream(theInterfaceElementId, dataType);
        } catch (IOException e) {
            aLogger.error(SFIProtocolErrorCodes.EC_F9_B09, "IOException occured. Throwing it to upper layers...");
            throw new ChannelException(e);
        }
        return isSuccess;
    }

    /**
     * Writes number of bytes to a previously opened Data stream.
     * @param Interfaceid   Also used to differentiate between buffers when opening multiple streams simultaneously.
     * @param Buffer        Buffer to read data from
     * @param ByteSize      Number of bytes to write
     * @return              Returns true if successful. else false.
     * @throws                        ChannelException Throws out any IO exception
     */
    public boolean writeStream(int Interfaceid, byte[] Buffer, int ByteSize) throws ChannelException {
        boolean isSuccess = false;
        try {
            // ByteSize is passed through as given; callers pass the full array length.
            isSuccess = aNativeLayer.writeStream(Interfaceid, Buffer, ByteSize);
        } catch (IOException e) {
            aLogger.error(SFIProtocolErrorCodes.EC_F9_B0B, "IOException occured. Throwing it to upper layers...");
            throw new ChannelException(e);
        }
        return isSuccess;
    }

    /**
     * Closes a opened Flash Stream.
     * @param theInterfaceElementId    Also used to differentiate when multiple streams are opened.
     * @return                         True if successfully closed else false.
     * @throws                        ChannelException Throws out any IO exception
     */
    public boolean closeStream(int theInterfaceElementId) throws ChannelException {
        boolean isSuccess = false;
        try {
            isSuccess = aNativeLayer.closeStream(theInterfaceElementId);
        } catch (IOException e) {
            aLogger.error(SFIProtocolErrorCodes.EC_F9_B0A, "IOException occured. Throwing it to upper layers...");
            throw new ChannelException(e);
        }
        return isSuccess;
    }

    /**
     * Disconnects from a device.
     * @param theInterfaceElementId   should be the interface element id supplied when connecting.
     * @return                        True on disconnect success, false on error.
     * @throws        IOException Throws out any IO exception
     */
    public boolean disconnect(int theInterfaceElementId) throws IOException {
        boolean isSuccess = false;
        try {
            isSuccess = aNativeLayer.disconnect(theInterfaceElementId);
        } catch (IOException e) {
            aLogger.error(SFIProtocolErrorCodes.EC_F9_B04, "IOException occured. Throwing it to upper layers...");
            // Like connect, this keeps the IOException type, so callers in the finally block of
            // sendFile get IOException.
            throw new IOException(e);
        }
        return isSuccess;
    }

}
