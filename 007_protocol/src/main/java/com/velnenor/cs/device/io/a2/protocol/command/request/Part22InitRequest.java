/*
 * A payload-free request on EmptyRequest, built directly for sending or rebuilt from an incoming
 * stream by decodeFromStream.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Negotiation version request
 */
public class Part22InitRequest extends EmptyRequest implements
        ApplicationLayerCommandNonStreamingInterface {

    public Part22InitRequest() {
        super(67);
    }

    public static Part22InitRequest decodeFromStream(InputStream aParentInputStream)
            throws IOException {
        // No fields are read here; the inherited payload check is the whole decoding, and an
        // IOException from it leaves no request created.
        checkThatPayloadIsEmpty(aParentInputStream);

        return new Part22InitRequest();
    }

}
