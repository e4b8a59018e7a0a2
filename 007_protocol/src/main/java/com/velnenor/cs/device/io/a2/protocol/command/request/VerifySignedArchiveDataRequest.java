/*
 * Models a request whose payload is a block of signed archive data of at most 64 KiB. The
 * constructor enforces that limit with a logged ProtocolException. encodeToStream writes the
 * payload unchanged, and decodeFromStream gathers the remaining input into a byte array and passes
 * it through the same constructor check.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VerifySignedArchiveDataRequest extends ApplicationLayerCommand implements
        ApplicationLayerCommandNonStreamingInterface {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * 64 * 1024 = 65536 bytes. A payload of exactly 65536 bytes is accepted, and 65537 is
     * rejected.
     */
    public static final int PAYLOAD_MAXIMUM_SIZE = 64 * 1024;

    private byte[] aPayload;

    public VerifySignedArchiveDataRequest(byte[] aPayload) throws ProtocolException {
        super(0x36, false);

        // A null payload throws NullPointerException at the length check; an empty array is
        // accepted.
        if (aPayload.length > PAYLOAD_MAXIMUM_SIZE) {
            final String message = "Payload size too big, is " + aPayload.length
                    + ", must not exceed " + PAYLOAD_MAXIMUM_SIZE + " byte(s).";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_08B, "A2 protocol violation: " + message);
            throw new ProtocolException(message);
        } else {
            this.aPayload = aPayload;
        }
    }

    public byte[] getPayload() {
        return aPayload;
    }

    @Override
    public void encodeToStream(OutputStream aOutputStream) throws IOException {
        aOutputStream.write(aPayload);
    }

    public static VerifySignedArchiveDataRequest decodeFromStream(InputStream aInputStream)
            throws IOException {

        // The input is collected into memory before the size check, so an oversized payload is
        // rejected only after all of it has been read.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        StreamUtils.inputToOutput(aInputStream, buffer, 2048, true);

        return new VerifySignedArchiveDataRequest(buffer.toByteArray());
    }
}
