package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base for requests whose body is always empty. The encoder is final, so subclasses cannot add
 * payload bytes.
 */
abstract class EmptyRequest extends ApplicationLayerCommand implements ApplicationLayerCommandNonStreamingInterface {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    EmptyRequest(int aCommandId) {
        super(aCommandId, false);
    }

    @Override
    public final void encodeToStream(OutputStream aStream) {
        // Nothing to do...
    }

    /**
     * Checks that the payload for a command is empty.
     *
     * @param aStream
     *            the stream to check if empty
     * @throws IOException
     *             if exception occurs when checking if there is more data or if
     *             there is more data in the stream.
     */
    protected static void checkThatPayloadIsEmpty(InputStream aStream) throws IOException {
        // A single read is enough to decide. Any byte other than end of stream means the body was
        // not empty.
        if (aStream.read() != -1) {
            final String aMessage = "Too much data when decoding command";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_05D,
                    "A2 protocol violation: "+aMessage);
            throw new RemoteErrorException(aMessage);
        }
    }
}
