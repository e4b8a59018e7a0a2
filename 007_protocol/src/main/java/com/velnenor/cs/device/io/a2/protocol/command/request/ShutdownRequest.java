/*
 * Defines a request with a fixed command code and an empty payload on top of EmptyRequest;
 * decoding succeeds only when no payload byte is present.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

import java.io.IOException;
import java.io.InputStream;

public class ShutdownRequest extends EmptyRequest implements
        ApplicationLayerCommandNonStreamingInterface {
    public ShutdownRequest() {
        super(0x00);
    }

    public static ShutdownRequest decodeFromStream(InputStream aInputStream) throws IOException {
        EmptyRequest.checkThatPayloadIsEmpty(aInputStream);
        return new ShutdownRequest();
    }
}
