/*
 * A payload-free request on EmptyRequest, created directly for sending or rebuilt from an incoming
 * stream by decodeFromStream.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Signals the phone that we have done the reset operation.
 */
public class PhoneLockResetRequest extends EmptyRequest implements
        ApplicationLayerCommandNonStreamingInterface {

    public PhoneLockResetRequest() {
        super(12);
    }

    public static PhoneLockResetRequest decodeFromStream(InputStream aParentInputStream)
            throws IOException {
        // The inherited payload check runs before construction, so a request is returned only if
        // it finishes without throwing an IOException.
        checkThatPayloadIsEmpty(aParentInputStream);

        return new PhoneLockResetRequest();
    }

}
