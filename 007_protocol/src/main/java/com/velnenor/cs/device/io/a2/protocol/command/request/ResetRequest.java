/*
 * Defines a request with a fixed command code and no payload, built on EmptyRequest;
 * decodeFromStream returns one only when the incoming payload is empty.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

import java.io.IOException;
import java.io.InputStream;

public class ResetRequest extends EmptyRequest implements
        ApplicationLayerCommandNonStreamingInterface {
    public ResetRequest() {
        super(0x0B);
    }

    public static ResetRequest decodeFromStream(InputStream aInputStream) throws IOException {
        EmptyRequest.checkThatPayloadIsEmpty(aInputStream);
        return new ResetRequest();
    }
}
