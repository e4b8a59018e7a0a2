/*
 * A payload-free request on EmptyRequest, created directly for sending or rebuilt from an incoming
 * stream by decodeFromStream.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Make a requested for the phone protocol version .
 */
public class ProtocolVersionRequest extends EmptyRequest implements
        ApplicationLayerCommandNonStreamingInterface {

    public ProtocolVersionRequest() {
        super(2);
    }

    public static ProtocolVersionRequest decodeFromStream(InputStream aParentInputStream)
            throws IOException {
        // No fields are read; the inherited payload check must pass without throwing before a new
        // request is built and returned.
        checkThatPayloadIsEmpty(aParentInputStream);

        return new ProtocolVersionRequest();
    }
}
