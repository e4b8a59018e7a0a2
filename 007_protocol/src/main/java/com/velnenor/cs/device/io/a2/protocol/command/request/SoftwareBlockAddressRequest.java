/*
 * Models a request carrying a start address and a block size, each an unsigned 32-bit value. The
 * constructor range-checks both and logs a protocol-violation warning before throwing.
 * decodeFromStream reads exactly eight bytes, rejects short or over-long input, and converts each
 * four-byte group to a non-negative long. encodeToStream writes the two values back in the same
 * order.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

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

public class SoftwareBlockAddressRequest extends ApplicationLayerCommand implements
        ApplicationLayerCommandNonStreamingInterface {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Both limits are 4294967295, the largest value that four unsigned bytes can hold.
     */
    private static final long START_ADRESS_MAX_VALUE = 0xFFFFFFFFL;
    private static final long BLOCK_SIZE_MAX_VALUE = 0xFFFFFFFFL;

    private long aStartAddress;
    private long aBlockSize;

    public SoftwareBlockAddressRequest(long aStartAddress, long aBlockSize)
            throws ProtocolException {

        super(0x0E, false);

        // A value is refused if it is negative or above the four-byte limit; for example,
        // 0x100000000L fails the start-address check.
        if (aStartAddress < 0 || aStartAddress > START_ADRESS_MAX_VALUE) {
            String message = "Start address out of range: " + aStartAddress;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_086, "A2 protocol violation: " + message);
            throw new ProtocolException(message);
        }
        if (aBlockSize < 0 || aBlockSize > BLOCK_SIZE_MAX_VALUE) {
            String message = "Block size out of range: " + aBlockSize;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_087, "A2 protocol violation: " + message);
            throw new ProtocolException(message);
        }
        this.aStartAddress = aStartAddress;
        this.aBlockSize = aBlockSize;
    }

    public long getBlockSize() {
        return aBlockSize;
    }

    public long getStartAddress() {
        return aStartAddress;
    }

    public static SoftwareBlockAddressRequest decodeFromStream(InputStream aInputStream)
            throws IOException {
        // DataInputStream is used for readFully, which blocks until every buffer byte has arrived
        // or throws EOFException if the stream ends first.
        DataInputStream dataInputStream = new DataInputStream(aInputStream);

        byte[] startAddressBuffer = new byte[4];
        byte[] blockSizeBuffer = new byte[4];

        // A payload shorter than eight bytes, for example five, ends while the second buffer is
        // being filled. The EOFException is then reported as a RemoteErrorException with its own
        // error code.
        try {
            dataInputStream.readFully(startAddressBuffer);
            dataInputStream.readFully(blockSizeBuffer);
        } catch (EOFException e) {
            final String message = "Not enough data to read from stream when decoding message";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_088, "A2 protocol violation: " + message);
            throw new RemoteErrorException(message);
        }

        // The read goes to the underlying stream directly. Any ninth byte means the payload is too
        // long.
        if (aInputStream.read() != -1) {
            final String message = "Too much data when decoding command";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_089, "A2 protocol violation: " + message);
            throw new RemoteErrorException(message);
        }

        // Masking with 0xFFFFFFFF turns the signed int into its unsigned value. For example, an
        // int of -1 becomes 4294967295, so the constructor's range check always passes for decoded
        // values.
        long startAddress =
                ByteUtils.bytesToInt(ByteUtils.getSubByteArray(startAddressBuffer, 0,
                        startAddressBuffer.length), true)
                        & 0xFFFFFFFFl;
        long blockSize =
                ByteUtils.bytesToInt(ByteUtils.getSubByteArray(blockSizeBuffer, 0,
                        blockSizeBuffer.length), true)
                        & 0xFFFFFFFFl;

        return new SoftwareBlockAddressRequest(startAddress, blockSize);
    }

    @Override
    public void encodeToStream(OutputStream aOutputStream) throws IOException {
        // The casts restore the four-byte form that decodeFromStream reads, keeping the low 32
        // bits of each long.
        aOutputStream.write(ByteUtils.intToBytes((int) aStartAddress, 4, true));
        aOutputStream.write(ByteUtils.intToBytes((int) aBlockSize, 4, true));
    }
}
