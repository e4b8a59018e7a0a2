package com.velnenor.cs.ma.fc.device.channel;

import java.io.IOException;

/**
 * This is a generic interface for handling bulk or interrupt transfers on a channel.
 *
 */
public interface StreamingChannel extends GenericChannel {

    /** Sets the USB Timeout for read operations. */
    void setReadTimeout(int timeout) throws IOException;

    /** Reads a specified number of bytes from the channel.
     *  @param nbrOfBytesToRead how many bytes to read from the channel
     *  @throws IOException on error
     *  @return the bytes
     */
    byte[] readBytes(int nbrOfBytesToRead) throws IOException;

    /** Sends the bytes to the device.
     *  @param bytesToWrite the desired bytes to write
     *  @return true if succeeded
     *  @throws IOException on error */
    boolean writeBytes(byte[] bytesToWrite) throws IOException;

    /**
     * Overrides the default max buffer size.
     * @param bufferSize the new max buffer size
     */
    void setMaxBufferSize(int bufferSize);
}
