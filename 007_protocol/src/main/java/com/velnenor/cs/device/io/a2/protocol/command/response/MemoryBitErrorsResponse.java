/*
 * Carries an 8-byte memory bit error block from the device as raw bytes. decodeFromStream reads
 * exactly 8 bytes, turning an early end of stream into a logged RemoteErrorException, and
 * getMemoryBitErrors hands the array back.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Response to the command {@link MemoryBitErrorsRequest}.
 *
 */
public class MemoryBitErrorsResponse
        extends ApplicationLayerCommand
        implements ApplicationLayerCommandNonStreamingInterface {

    /**
     * Logger shared by all instances and the static decoder.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private byte[] aMemoryBitErrors;

    private MemoryBitErrorsResponse(byte[] pMemoryProperty) {
        super(74, true);
        aMemoryBitErrors = pMemoryProperty;
    }

    /**
     * Get the memory bit errors.
     *
     * @return the memory bit errors.
     */
    public byte[] getMemoryBitErrors() {
        // Returns the stored array itself, not a copy, so changes by the caller show in later
        // calls.
        return aMemoryBitErrors;
    }   //getMemoryBitErrors

    public static MemoryBitErrorsResponse decodeFromStream(
            InputStream pInput) throws IOException {
        DataInputStream lInput = new DataInputStream(pInput);
        byte[] lMemoryBitErrors = new byte[8];
        try {
            // readFully waits for all 8 bytes; anything after them stays in the stream for the
            // caller.
            lInput.readFully(lMemoryBitErrors);
        } catch (EOFException e) {
            // We don't have enough data to read
            String lErrorMessage = "Not enough data to read from stream when decoding message";
            // Short replies are logged under this class's own error code and reported as
            // RemoteErrorException in place of the EOFException.
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0CE,
                    "A2 protocol violation: " + lErrorMessage);
            throw new RemoteErrorException(lErrorMessage);
        }   //try readFully

        return new MemoryBitErrorsResponse(lMemoryBitErrors);
    }   //decodeFromStream

    @Override
    public void encodeToStream(OutputStream pOutput) throws IOException {
        byte[] lSuccessfulReadsBytes = ByteUtils.longToBytes(aMemoryBitErrors[0], 8, true);
        pOutput.write(lSuccessfulReadsBytes);
        byte[] lFailedReadsBytes = ByteUtils.longToBytes(aMemoryBitErrors[1], 8, true);
        pOutput.write(lFailedReadsBytes);
    }   //encodeToStream

}
