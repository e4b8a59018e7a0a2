/*
 * Defines a request with a fixed command code and an empty payload, built on EmptyRequest;
 * decoding accepts it only when no payload byte remains in the stream.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

import java.io.IOException;
import java.io.InputStream;

public class SupportedCommandGroupsRequest extends EmptyRequest implements
        ApplicationLayerCommandNonStreamingInterface {
    public SupportedCommandGroupsRequest() {
        super(0x03);
    }

    public static SupportedCommandGroupsRequest decodeFromStream(InputStream aInputStream)
            throws IOException {
        EmptyRequest.checkThatPayloadIsEmpty(aInputStream);
        return new SupportedCommandGroupsRequest();
    }
}
