/*
 * Builds, validates and decodes command 0x3C. Its body holds a base address and an erase block
 * size, each written by ByteUtils.intToBytes, followed by a number of blocks and a partition, each
 * written as a single byte. The constructor checks every field in turn and, on the first failure,
 * logs a warning with that field's own error code and throws ProtocolException. decodeFromStream
 * reads the fields in the order encodeToStream writes them, rejects short or over-long input with
 * RemoteErrorException, and hands the values to the constructor, so decoded requests pass the same
 * checks.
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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ForceOpenTaRequest extends ApplicationLayerCommand implements ApplicationLayerCommandNonStreamingInterface {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * 4294967295 is 2^32 - 1, the largest unsigned 32-bit value, so an accepted base address keeps
     * all its bits through the (int) cast in encodeToStream.
     */
    private static final long BASE_ADDRESS_MAX_VALUE = 4294967295L;
    /**
     * Has the same 2^32 - 1 bound and the same reason as the base address.
     */
    private static final long ERASE_BLOCK_SIZE_MAX_VALUE = 4294967295L;
    /**
     * 255 is the largest value one byte holds, and encodeToStream writes the count with
     * OutputStream.write(int), which sends only the low eight bits.
     */
    private static final int NUMBER_OF_BLOCKS_MAX_VALUE = 255;
    private static final byte PARTITION_TRIM_DATA = 0X01;
    public static final byte PARTITION_MISCELLANEOUS_DATA = 0X02;

    /**
     * These fields are assigned only by the constructor after all checks pass, and no setters
     * exist.
     */
    private long aBaseAddress;
    private long aEraseBlockSize;
    private int aNumberOfBlocks;
    private byte aPartition;

    public ForceOpenTaRequest(long aBaseAddress, long aEraseBlockSize, int aNumberOfBlocks, byte aPartition) throws ProtocolException {
        super(0x3C, false);

        // Each range check rejects values below zero or above its maximum, and the first failure
        // stops construction before the later fields are checked. For example, -1 or 4294967296
        // fails here, while 0 and 4294967295 pass.
        if(aBaseAddress < 0L || aBaseAddress > BASE_ADDRESS_MAX_VALUE) {
            final String aMessage = "Base address out of range: " + aBaseAddress;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_05E, aMessage);
            throw new ProtocolException(aMessage);
        }

        if(aEraseBlockSize < 0L || aEraseBlockSize > ERASE_BLOCK_SIZE_MAX_VALUE) {
            final String aMessage = "Erase block size out of range: " + aEraseBlockSize;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_05F, aMessage);
            throw new ProtocolException(aMessage);
        }

        if(aNumberOfBlocks < 0 || aNumberOfBlocks > NUMBER_OF_BLOCKS_MAX_VALUE) {
            final String aMessage = "Number of blocks out of range: " + aNumberOfBlocks;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_060, aMessage);
            throw new ProtocolException(aMessage);
        }

        // Rejects a partition above PARTITION_TRIM_DATA unless it equals
        // PARTITION_MISCELLANEOUS_DATA. For example, 3 fails while 2 and 1 pass, and any value at
        // or below PARTITION_TRIM_DATA passes this test.
        if(aPartition != PARTITION_MISCELLANEOUS_DATA && aPartition > PARTITION_TRIM_DATA) {
            final String aMessage = "Illegal value for partition: " + aPartition +
                ", expected " + PARTITION_MISCELLANEOUS_DATA +
                " or " + PARTITION_TRIM_DATA;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_061, aMessage);
            throw new ProtocolException(aMessage);
        }

        // The fields are set only after all four checks succeed, so a thrown exception never
        // yields an instance holding an unchecked value.
        this.aBaseAddress = aBaseAddress;
        this.aEraseBlockSize = aEraseBlockSize;
        this.aNumberOfBlocks = aNumberOfBlocks;
        this.aPartition = aPartition;
    }

    public long getBaseAddress() {
        return this.aBaseAddress;
    }

    public long getEraseBlockSize() {
        return this.aEraseBlockSize;
    }

    public int getNumberOfBlocks() {
        return this.aNumberOfBlocks;
    }

    public byte getPartition() {
        return this.aPartition;
    }

    /**
     * Decode the application layer command from an InputStream.
     *
     * @param aStream
     *            A stream of bytes that represents the body of the command, i.e.
     *            without the length prefix or header.
     * @return The application layer command.
     * @throws IOException
     *             if decoding failed for any reason.
     */
    public static ForceOpenTaRequest decodeFromStream(InputStream aStream) throws IOException {
        // The two values written by intToBytes are read first with the inherited decodeUint32, in
        // the same order encodeToStream emits them.
        final long aBaseAddress = decodeUint32(aStream);
        final long aEraseBlockSize = decodeUint32(aStream);
        // InputStream.read returns 0 to 255 for a byte or -1 at end of stream, so -1 here means
        // the body ended before the block count.
        final int aTempNumberOfBlocks = aStream.read();

        if(aTempNumberOfBlocks == -1) {
            final String aMessage = "Not enough data to read number of blocks when decoding command";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_062, aMessage);
            throw new RemoteErrorException(aMessage);
        }

        // read never yields more than 255, so the mask leaves the value as read; for example, 0xC8
        // gives 200.
        final int aNumberOfBlocks = aTempNumberOfBlocks & 0xFF;

        final int aTempPartition = aStream.read();

        if(aTempPartition == -1) {
            final String aMessage = "Not enough data to read partition when decoding command";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_063, aMessage);
            throw new RemoteErrorException(aMessage);
        }

        // The byte cast turns 128 to 255 into negative values, so 0xFF becomes -1, which
        // encodeToStream writes back as 0xFF.
        final byte aPartition = (byte) (aTempPartition & 0xFF);

        // Any byte after the partition means the body is longer than this command's layout, so
        // decoding fails instead of silently ignoring the extra data.
        if (aStream.read() != -1) {
            final String aMessage = "Too much data when decoding command";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_064, aMessage);
            throw new RemoteErrorException(aMessage);
        }

        // Decoded values still go through the constructor, so a partition byte such as 3 fails
        // here with ProtocolException after the stream has been fully consumed.
        return new ForceOpenTaRequest(aBaseAddress, aEraseBlockSize, aNumberOfBlocks, aPartition);
    }

    @Override
    public void encodeToStream(OutputStream aStream) throws IOException {
        // Validation caps both values at 2^32 - 1, so the int cast keeps all 32 bits. For example,
        // 4294967295 becomes -1, which has the same bit pattern 0xFFFFFFFF.
        aStream.write(ByteUtils.intToBytes((int) this.aBaseAddress, 4, true));
        aStream.write(ByteUtils.intToBytes((int) this.aEraseBlockSize, 4, true));
        // write(int) sends the low eight bits, and the constructor limits the count to 0..255, so
        // the count fits one byte exactly.
        aStream.write(this.aNumberOfBlocks);
        // The byte widens to int for write, and a negative partition such as -1 is still sent as
        // the single byte 0xFF.
        aStream.write(this.aPartition);
    }
}
