/*
 * Carries a 2-byte memory property value from the device as raw bytes. decodeFromStream reads
 * exactly 2 bytes and wraps them, and encodeToStream writes the same array back, so a decoded
 * reply re-encodes unchanged.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Response to the command {@link MemoryPropertyRequest}.
 *
 */
public class MemoryPropertyResponse
        extends ApplicationLayerCommand
        implements ApplicationLayerCommandNonStreamingInterface {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private byte[] aMemoryProperty;

    private MemoryPropertyResponse(byte[] pMemoryProperty) {
        super(5, true);
        aMemoryProperty = pMemoryProperty;
    }

    /**
     * Get the memory property.
     *
     * @return the memory property.
     */
    public byte[] getMemoryProperty() {
        // Returns the stored array itself, so changes by the caller affect later encoding.
        return aMemoryProperty;
    }   //getMemoryProperty

    public static MemoryPropertyResponse decodeFromStream(InputStream pInput)
            throws IOException {
        DataInputStream lInput = new DataInputStream(pInput);
        byte[] lMemoryProperty = new byte[2];
        try {
            // readFully blocks until both bytes are in; a third byte, if any, stays in the stream.
            lInput.readFully(lMemoryProperty);
        } catch (EOFException e) {
            // We don't have enough data to read
            String lErrorMessage = "Not enough data to read from stream when decoding message";
            // An early end of stream is logged under this class's error code and rethrown as
            // RemoteErrorException, so callers never get a half-filled array.
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0CD,
                    "A2 protocol violation: " + lErrorMessage);
            throw new RemoteErrorException(lErrorMessage);
        }   //try readFully

        return new MemoryPropertyResponse(lMemoryProperty);
    }   //decodeFromStream

    @Override
    public void encodeToStream(OutputStream pOutput) throws IOException {
        pOutput.write(aMemoryProperty);
    }   //encodeToStream

}
