package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.command.GdfsRelatedApplicationLayerCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Request with no payload body. The GDFS id is carried by the superclass together with the two
 * command ids passed to it, which the body never holds.
 */
public class AutoStartGdfsRequest extends GdfsRelatedApplicationLayerCommand
    implements ApplicationLayerCommandNonStreamingInterface {
    public AutoStartGdfsRequest(int aGdfsId) {
        super(aGdfsId, 0x15, 0x1C, false);
    }

    @Override
    public void encodeToStream(OutputStream aStream) {
        // Nothing to do...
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
    public static AutoStartGdfsRequest decodeFromStream(InputStream aStream, int aGdfsId) throws IOException {
        // The body must be empty, so any byte left in the stream fails decoding before an object
        // is built.
        EmptyRequest.checkThatPayloadIsEmpty(aStream);
        return new AutoStartGdfsRequest(aGdfsId);
    }
}
