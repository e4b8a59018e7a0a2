/*
 * Models a request that has no payload bytes and is tied to a GDFS id. encodeToStream writes
 * nothing, and decodeFromStream accepts the request only when the incoming payload is empty.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.command.GdfsRelatedApplicationLayerCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReadEntireGdfsRequest extends GdfsRelatedApplicationLayerCommand implements
        ApplicationLayerCommandNonStreamingInterface {
    public ReadEntireGdfsRequest(int aGdfsId) {
        super(aGdfsId, 0x18, 0x1F, false);
    }

    @Override
    public final void encodeToStream(OutputStream aOutputStream) {}

    /**
     * The GDFS id comes from the caller, not from the stream, because the payload must be empty.
     */
    public static ReadEntireGdfsRequest decodeFromStream(InputStream aInputSteam, int aGdfsId) throws IOException {
        EmptyRequest.checkThatPayloadIsEmpty(aInputSteam);
        return new ReadEntireGdfsRequest(aGdfsId);
    }
}
