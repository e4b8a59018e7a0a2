package com.velnenor.cs.device.io.sfi.protocol.api;

import java.io.IOException;

/**
 * Every call is keyed by interface element id, and each failure is reported either through a false
 * return or an IOException. Note that connect takes the url first, unlike SFIFlashService.connect.
 */
public interface SFIFlashNative {
    /**
     * Connects to a device.
     * @param url The hardware url to identify a phone with.
     * @param interfaceElementId The interface element id to identify a phone with.
     * @return A boolean providing the if connection was successfull or not.
     * @throws IOException Throws out any IO exception
     */
    boolean connect(String url, int interfaceElementId) throws IOException;

    /**
     * Retrieva a string with informatino hard coded based on the chipset.
     * @param interfaceElementId The interface element id to identify a phone with.
     * @return An information string as defined in the SFI spec (Get Info).
     * @throws IOException Throws out any IO exception
     */
    String getInfo(int interfaceElementId) throws IOException;

    /**
     * Opens a stream for flashing data using the given data type.
     * @param interfaceElementId The interface element id.
     * @param dataType The data type. Defined in SFIConstants.
     * @return true if a stream was successfully opened for the given chipset and dataType.
     * @throws IOException Throws out any IO exception
     */
    boolean openFlashStream(int interfaceElementId, int dataType) throws IOException;

    /**
     * Writes number of bytes to a previously opened Data stream.
     * @param data The buffer to read data from
     * @param length Number of bytes to write
     * @return Returns true if successful. Else False.
     * @param interfaceElementId The interface element id.
     * @throws IOException Throws out any IO exception
     */
    boolean writeStream(int interfaceElementId, byte[] data, int length) throws IOException;

    /**
     * Closes an opened flash data stream.
     * @param interfaceElementId The interface element id.
     * @return true if a stream was was successfully closed for the given chipset and dataType.
     * @throws IOException Throws out any IO exception
     */
    boolean closeStream(int interfaceElementId) throws IOException;

    /**
     * Changes state of the phone and/or reboots the phone.
     * @param interfaceElementId The interface element id.
     * @param state The state to change the phone to.
     * @return if The state change was a success or not.
     * @throws IOException Throws out any IO exception
     */
    boolean changeState(int interfaceElementId, int state) throws IOException;

    /**
     * Disconnects an interface element.
     * @param interfaceElementId The interface element id to identify a phone with.
     * @return A boolean if the disconnect was successfull or not.
     * @throws IOException Throws out any IO exception
     */
    boolean disconnect(int interfaceElementId) throws IOException;

    /**
     * Runs cleanup of resources used in the native layer.
     *
     * @return true if the cleanup was a success.
     */
    boolean cleanup();
}
