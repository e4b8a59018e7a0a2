/*
 * Defines a request with a fixed command code and no payload, based on EmptyRequest.
 * decodeFromStream rejects any payload byte before creating the request.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

import java.io.IOException;
import java.io.InputStream;

public class StartFileSystemRequest extends EmptyRequest implements
        ApplicationLayerCommandNonStreamingInterface {
    public StartFileSystemRequest() {
        super(0x23);
    }

    public static StartFileSystemRequest decodeFromStream(InputStream aInputStream)
            throws IOException {
        EmptyRequest.checkThatPayloadIsEmpty(aInputStream);
        return new StartFileSystemRequest();
    }
}
