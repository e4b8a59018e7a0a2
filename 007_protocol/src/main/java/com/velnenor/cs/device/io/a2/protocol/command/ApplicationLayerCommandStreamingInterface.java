package com.velnenor.cs.device.io.a2.protocol.command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface for reading and writing streaming ALCs to/from the channel.
 *
 */
public interface ApplicationLayerCommandStreamingInterface {
    /**
     * Returns the stream for the data part of this command.
     *
     * @return InputStream for reading the data from.
     */
    InputStream getInputStream();

    /**
     * Creates an output stream to write to.
     *
     * @param aParentOutputStream
     *            Underlying output stream used by the created stream.
     * @return OutputStream the stream that can be written to.
     * @throws IOException Thrown when low-level IO problems occur related to data transfer.
     */
    OutputStream createOutputStream(OutputStream aParentOutputStream) throws IOException;
}
