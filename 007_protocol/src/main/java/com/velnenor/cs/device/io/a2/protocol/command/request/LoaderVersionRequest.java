/*
 * A payload-free request built on EmptyRequest, created directly for sending or rebuilt from an
 * incoming stream by decodeFromStream.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * A request to get the loader version.
 */
public class LoaderVersionRequest extends EmptyRequest implements
        ApplicationLayerCommandNonStreamingInterface {

    public LoaderVersionRequest() {
        super(1);
    }

    public static LoaderVersionRequest decodeFromStream(InputStream aParentInputStream)
            throws IOException {
        // The check runs before construction, so a request is returned only when it completes
        // without throwing an IOException.
        checkThatPayloadIsEmpty(aParentInputStream);

        return new LoaderVersionRequest();
    }

}
