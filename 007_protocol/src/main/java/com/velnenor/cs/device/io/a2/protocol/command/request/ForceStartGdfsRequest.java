/*
 * Builds, validates and decodes a GDFS-related command. The base class receives the GDFS id and
 * the fixed codes 0x14 and 0x1B. The body is five values written with ByteUtils.intToBytes in this
 * order: number of units, base address, block size, number of blocks and number of logical blocks.
 * The constructor runs two helper checks that hold all five to 0..4294967295, and the first
 * failure logs its own error code and throws ProtocolException. decodeFromStream reads the five
 * values in the write order, rejects trailing bytes with RemoteErrorException, and passes the
 * values back through the constructor, so encoded and decoded requests obey the same rules.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.command.GdfsRelatedApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ForceStartGdfsRequest extends GdfsRelatedApplicationLayerCommand
    implements ApplicationLayerCommandNonStreamingInterface {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * This one bound covers all five parameters. 4294967295 is 2^32 - 1, the largest value the int
     * casts in encodeToStream carry without losing bits.
     */
    private static final long PARAMETER_MAX_VALUE = 4294967295L;

    /**
     * The initial 0 is replaced by the constructor once validation passes.
     */
    private long aNumberOfUnits = 0;
    private long aBaseAddress;
    private long aBlockSize;
    private long aNumberOfBlocks;
    private long aNumberOfLogicalBlocks;

    public ForceStartGdfsRequest(int aGdfsId,
                                 long aNumberOfUnits,
                                 long aBaseAddress,
                                 long aBlockSize,
                                 long aNumberOfBlocks,
                                 long aNumberOfLogicalBlocks) throws ProtocolException {
        super(aGdfsId, 0x14, 0x1B, false);

        // Address checks run before block checks, so when several values are bad only the first
        // one hit is reported. For example, with number of units -1 and block size -1, EC_F7_065
        // is logged and thrown. The fields are assigned only after both helpers return.
        validateAddressParams(aNumberOfUnits, aBaseAddress);
        validateBlockParams(aNumberOfUnits, aBlockSize, aNumberOfBlocks, aNumberOfLogicalBlocks);

        this.aNumberOfUnits = aNumberOfUnits;
        this.aBaseAddress = aBaseAddress;
        this.aBlockSize = aBlockSize;
        this.aNumberOfBlocks = aNumberOfBlocks;
        this.aNumberOfLogicalBlocks = aNumberOfLogicalBlocks;
    }

    /**
     * Checks the number of units and then the base address, each against 0..PARAMETER_MAX_VALUE;
     * for example, 4294967296 fails and 4294967295 passes.
     */
    private void validateAddressParams(long aNumberOfUnits, long aBaseAddress) throws ProtocolException {
        if(aNumberOfUnits < 0L || aNumberOfUnits > PARAMETER_MAX_VALUE) {
            final String aMessage = "Number of units out of range: " + aNumberOfUnits;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_065, aMessage);
            throw new ProtocolException(aMessage);
        }

        if(aBaseAddress < 0L || aBaseAddress > PARAMETER_MAX_VALUE) {
            final String aMessage = "Base address out of range: " + aBaseAddress;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_066, aMessage);
            throw new ProtocolException(aMessage);
        }
    }

    /**
     * Checks block size, then number of blocks, then number of logical blocks against the same
     * range, each with a distinct error code. No relation between the values is enforced.
     */
    private void validateBlockParams(long aNumberOfUnits, long aBlockSize, long aNumberOfBlocks, long aNumberOfLogicalBlocks) throws ProtocolException {
        if(aBlockSize < 0L || aBlockSize > PARAMETER_MAX_VALUE) {
            final String aMessage = "Block size out of range: " + aBlockSize;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_067, aMessage);
            throw new ProtocolException(aMessage);
        }

        if(aNumberOfBlocks < 0L || aNumberOfBlocks > PARAMETER_MAX_VALUE) {
            final String aMessage = "Number of blocks out of range: " + aNumberOfBlocks;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_068, aMessage);
            throw new ProtocolException(aMessage);
        }

        if(aNumberOfLogicalBlocks < 0L || aNumberOfLogicalBlocks > PARAMETER_MAX_VALUE) {
            final String aMessage = "Number of logical blocks out of range: " + aNumberOfLogicalBlocks;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_069, aMessage);
            throw new ProtocolException(aMessage);
        }
    }

    public long getBaseAddress() {
        return this.aBaseAddress;
    }

    public long getBlockSize() {
        return this.aBlockSize;
    }

    public long getNumberOfBlocks() {
        return this.aNumberOfBlocks;
    }

    public long getNumberOfLogicalBlocks() {
        return this.aNumberOfLogicalBlocks;
    }

    public long getNumberOfUnits() {
        return this.aNumberOfUnits;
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
    public static ForceStartGdfsRequest decodeFromStream(InputStream aStream, int aGdfsId) throws IOException {
        // Order matters: all five values share one range, so reading them in any order other than
        // the one encodeToStream writes would silently swap fields without failing a check.
        final long aNumberOfUnits = decodeUint32(aStream);
        final long aBaseAddress = decodeUint32(aStream);
        final long aBlockSize = decodeUint32(aStream);
        final long aNumberOfBlocks = decodeUint32(aStream);
        final long aNumberOfLogicalBlocks = decodeUint32(aStream);

        // One byte beyond the fifth value makes the body too long. That is reported as
        // RemoteErrorException before any range check runs.
        if (aStream.read() != -1) {
            final String aMessage = "Too much data when decoding command";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_06A,
                    "A2 protocol violation: "+aMessage);
            throw new RemoteErrorException(aMessage);
        }

        // The constructor validates the decoded values again, so a value outside 0..4294967295
        // fails here with ProtocolException.
        return new ForceStartGdfsRequest(aGdfsId,
                                        aNumberOfUnits,
                                        aBaseAddress,
                                        aBlockSize,
                                        aNumberOfBlocks,
                                        aNumberOfLogicalBlocks);
    }

    @Override
    public void encodeToStream(OutputStream aStream) throws IOException {
        // After validation each value is at most 2^32 - 1, so each int cast keeps all 32 bits. For
        // example, 3000000000 becomes -1294967296, which has the same bit pattern 0xB2D05E00.
        aStream.write(ByteUtils.intToBytes((int) this.aNumberOfUnits, 4, true));
        aStream.write(ByteUtils.intToBytes((int) this.aBaseAddress, 4, true));
        aStream.write(ByteUtils.intToBytes((int) this.aBlockSize, 4, true));
        aStream.write(ByteUtils.intToBytes((int) this.aNumberOfBlocks, 4, true));
        aStream.write(ByteUtils.intToBytes((int) this.aNumberOfLogicalBlocks, 4, true));
    }
}
