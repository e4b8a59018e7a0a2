package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Request with an empty body. Decoding accepts only an empty stream.
 */
public class FormatTaRequest extends EmptyRequest implements ApplicationLayerCommandNonStreamingInterface {
    public FormatTaRequest() {
        super(0x3F);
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
    public static FormatTaRequest decodeFromStream(InputStream aStream) throws IOException {
        // Any trailing byte fails decoding with RemoteErrorException, and no request is built.
        EmptyRequest.checkThatPayloadIsEmpty(aStream);
        return new FormatTaRequest();
    }
}
