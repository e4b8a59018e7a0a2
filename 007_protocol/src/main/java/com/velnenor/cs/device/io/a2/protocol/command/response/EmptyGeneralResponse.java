/*
 * Represents a response with no payload, tied only to a sequence number; decoding builds it
 * whatever follows, and encoding writes nothing.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An implementation of an empty "general_response".
 */
public class EmptyGeneralResponse extends ApplicationLayerCommand implements ApplicationLayerCommandNonStreamingInterface {

    private static LoggerInterface logger = LoggingHandler.createLogger();

    public EmptyGeneralResponse(int sequenceNumber) {
        super(sequenceNumber, true);
    }

    public static EmptyGeneralResponse decodeFromStream(int sequenceNumber, InputStream stream) throws IOException {
        // Reads one byte only to see whether the payload is empty; extra data is logged as a
        // warning but, unlike the write requests, not rejected, and any bytes after that first one
        // stay unread.
        if (stream.read() != -1) {
            logger.warn(A2ProtocolErrorCodes.EC_F7_093, "Too much data when decoding command");
        }
        return new EmptyGeneralResponse(sequenceNumber);
    }

    @Override
    public void encodeToStream(OutputStream stream) {
        // An empty response has no payload to encode
    }

}
