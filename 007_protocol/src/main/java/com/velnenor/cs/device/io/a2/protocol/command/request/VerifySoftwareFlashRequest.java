/*
 * Defines a request with a fixed command code and no payload, built on EmptyRequest;
 * decodeFromStream first confirms the incoming payload is empty and then returns a new request.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

import java.io.IOException;
import java.io.InputStream;

public class VerifySoftwareFlashRequest extends EmptyRequest implements
        ApplicationLayerCommandNonStreamingInterface {
    public VerifySoftwareFlashRequest() {
        super(0x10);
    }

    public static VerifySoftwareFlashRequest decodeFromStream(InputStream aInputStream)
            throws IOException {
        EmptyRequest.checkThatPayloadIsEmpty(aInputStream);
        return new VerifySoftwareFlashRequest();
    }
}
