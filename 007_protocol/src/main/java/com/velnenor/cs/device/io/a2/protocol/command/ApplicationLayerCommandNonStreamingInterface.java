package com.velnenor.cs.device.io.a2.protocol.command;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Interface for reading and writing non-streaming ALCs to/from the streams.
 *
 */
public interface ApplicationLayerCommandNonStreamingInterface {
    /**
     * Encodes the command to a byte array.
     *
     * @param aStream The stream to encode the byte array to.
     *
     * @throws IOException Thrown when low-level IO problems occur related to data transfer.
     */
    void encodeToStream(final OutputStream aStream) throws IOException;
}
