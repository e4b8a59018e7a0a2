package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Request with an empty body. Decoding accepts only an empty stream.
 */
public class CloseTaRequest extends EmptyRequest implements ApplicationLayerCommandNonStreamingInterface {
    public CloseTaRequest() {
        super(0x3E);
    }


    /**
     * Decode the application layer command from an InputStream.
     *
     * @param aStream
     *            A stream of bytes that represents the body of the command, i.e.
     *            without the length prefix or header.
     * @return The application layer command.
     * @throws IOException
     *             if decoding failed for any reason.
     */
    public static CloseTaRequest decodeFromStream(InputStream aStream) throws IOException {
        // Rejects any trailing byte, so a malformed body is never decoded into a request that
        // looks valid.
        EmptyRequest.checkThatPayloadIsEmpty(aStream);
        return new CloseTaRequest();
    }
}
