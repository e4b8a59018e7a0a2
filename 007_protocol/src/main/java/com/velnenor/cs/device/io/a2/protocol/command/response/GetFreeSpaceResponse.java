/*
 * Holds a free-space byte count carried on the wire as a 4-byte unsigned value. The public
 * constructor accepts only 0 to 4294967295; encodeToStream narrows the count to an int for four
 * bytes, and decodeFromStream widens the four bytes back to an unsigned long and passes it through
 * the same range check.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Response to the command {@link GetFreeSpaceRequest}
 */
public class GetFreeSpaceResponse
        extends ApplicationLayerCommand
        implements ApplicationLayerCommandNonStreamingInterface {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private long aFreeSpace;

    /**
     * Largest unsigned 32-bit value, 2^32 - 1, the most that four bytes can carry.
     */
    private static final long FREE_SPACE_MAX_VALUE = 4294967295L;

    /**
     *
     * @param pFreeSpace The number of free bytes. Max value supported: 4294967295
     * @throws ProtocolException if input is out of range
     */
    public GetFreeSpaceResponse(long pFreeSpace) throws ProtocolException {
        super(52, true);

        // Negative or wider-than-32-bit counts are refused here, so the int cast in encodeToStream
        // never drops significant bits.
        if ( pFreeSpace < 0 || pFreeSpace > FREE_SPACE_MAX_VALUE ) {
            // The device cannot handle a value that big
            String lErrorMessage = "Free space value out of range: " + pFreeSpace;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0D0,
                    "A2 protocol violation: " + lErrorMessage);
            throw new ProtocolException(lErrorMessage);
        }

        aFreeSpace = pFreeSpace;
    }

    public long getFreeSpace() {
        return aFreeSpace;
    }

    @Override
    public void encodeToStream(OutputStream pOutput) throws IOException {
        // The cast keeps the low 32 bits: 4294967295 becomes -1, whose four bytes are all 0xFF,
        // the same pattern as the unsigned value. The true flag matches the one decodeFromStream
        // passes.
        byte[] lBytes = ByteUtils.intToBytes((int)aFreeSpace, 4, true);
        pOutput.write(lBytes);
    }

    public static GetFreeSpaceResponse decodeFromStream(InputStream pInput)
            throws IOException {
        DataInputStream lInput = new DataInputStream(pInput);
        byte[] lFreeSpaceData = new byte[4];
        try {
            lInput.readFully(lFreeSpaceData);
        } catch (EOFException e) {
            // We don't have enough data to read
            String lErrorMessage = "Not enough data to read from stream when decoding message";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0D1,
                    "A2 protocol violation: " + lErrorMessage);
            throw new RemoteErrorException(lErrorMessage);
        }   //try readFully

        // bytesToInt yields a signed int, so widening alone would leave a top-bit-set value
        // negative; the mask below restores the unsigned reading, e.g. -1 becomes 4294967295.
        long lFreeSpace = ByteUtils.bytesToInt(
                ByteUtils.getSubByteArray(lFreeSpaceData, 0, lFreeSpaceData.length), true);
        // Convert lFreeSpace to unsigned 32-bit
        lFreeSpace = lFreeSpace & 0xFFFFFFFFL;

        // The masked value is always within range, so the constructor's check cannot fail here; a
        // short stream is caught above instead.
        return new GetFreeSpaceResponse(lFreeSpace);
    }   //decodeFromStream

}
