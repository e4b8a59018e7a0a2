/*
 * Holds one write of a data unit, addressed by a block and a unit number, and moves it between
 * object and byte stream. The constructor keeps block and unit within the unsigned 32-bit range.
 * decodeFromStream reads block, unit, a size and that many payload bytes, and rejects short or
 * trailing input before building the object. encodeToStream writes the same four fields in that
 * order.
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
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An implementation of the "WRITE_GDFS_UNIT" request.
 */
public class WriteGdfsUnitRequest extends GdfsRelatedApplicationLayerCommand implements ApplicationLayerCommandNonStreamingInterface {

    private static LoggerInterface logger = LoggingHandler.createLogger();

    /**
     * Largest unsigned 32-bit value, 4294967295, which a signed long holds without turning
     * negative.
     */
    private static final long PARAMETER_MAX_VALUE = 0xffffffffL;

    private long block;
    private long unit;
    private byte[] data;

    /**
     * The payload array is stored as given, without copying.
     */
    public WriteGdfsUnitRequest(int sequenceNumber, long block, long unit, byte[] data) throws ProtocolException {
        super(sequenceNumber, 25, 32, false);
        // Since the parameters are always treated as unsigned and we use Java's built-in signed long here
        // the value has to be in the interval [0, PARAMETER_MAX_VALUE].
        if (block < 0 || block > PARAMETER_MAX_VALUE) {
            String message = "Block out of range: " + block;
            logger.warn(A2ProtocolErrorCodes.EC_F7_08C, "A2 protocol violation: " + message);
            throw new ProtocolException(message);
        }
        if (unit < 0 || unit > PARAMETER_MAX_VALUE) {
            String message = "Unit out of range: " + unit;
            logger.warn(A2ProtocolErrorCodes.EC_F7_08D, "A2 protocol violation: " + message);
            throw new ProtocolException(message);
        }
        this.block = block;
        this.unit = unit;
        this.data = data;
    }

    public long getBlock() {
        return block;
    }

    /**
     * Returns the stored array itself, so a caller's changes show up in a later encodeToStream.
     */
    public byte[] getData() {
        return data;
    }

    public long getUnit() {
        return unit;
    }

    public static WriteGdfsUnitRequest decodeFromStream(InputStream stream, int sequenceNumber) throws IOException {
        long block = decodeUint32(stream);
        long unit = decodeUint32(stream);
        long size = decodeUint32(stream);
        byte[] data = readData(stream, size);
        // Catches both a stream that ended early and a size readData refused: size 10 with only 6
        // bytes left gives a 6-byte array and throws here.
        if (data.length != size) {
            String message = "Size parameter and actual data length mismatch";
            logger.warn(A2ProtocolErrorCodes.EC_F7_08E, "A2 protocol violation: " + message);
            throw new RemoteErrorException(message);
        } else {
            // Consumes one more byte; anything but end of stream means bytes follow the payload,
            // which is rejected rather than ignored.
            if (stream.read() != -1) {
                String message = "Too much data when decoding command";
                logger.warn(A2ProtocolErrorCodes.EC_F7_08F, "A2 protocol violation: " + message);
                throw new RemoteErrorException(message);
            }
        }
        return new WriteGdfsUnitRequest(sequenceNumber, block, unit, data);
    }

    private static byte[] readData(InputStream stream, long size) throws IOException {
        // Sizes no Java array can hold yield an empty array without reading, so size 3000000000
        // then fails the caller's length check.
        if (size < 0 || size > Integer.MAX_VALUE) {
            return new byte[0];
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The chunk is at most 8192 bytes; for size 0 it is empty, the loop is skipped and a
        // zero-length payload results.
        byte[] chunk = new byte[(int) Math.min(size, 8192)];
        long remaining = size;
        while (remaining > 0) {
            // Never asks for more than is still owed, so bytes after the payload stay in the
            // stream for the trailing-data check.
            int read = stream.read(chunk, 0, (int) Math.min(chunk.length, remaining));
            if (read == -1) {
                break;
            }
            buffer.write(chunk, 0, read);
            remaining -= read;
        }
        return buffer.toByteArray();
    }

    @Override
    public void encodeToStream(OutputStream stream) throws IOException {
        // The cast keeps the low 32 bits, so a block of 0xFFFFFFFF becomes int -1 with the same
        // bit pattern and is written unchanged.
        stream.write(ByteUtils.intToBytes((int) this.block, 4, true));
        stream.write(ByteUtils.intToBytes((int) this.unit, 4, true));
        stream.write(ByteUtils.intToBytes(this.data.length, 4, true));
        stream.write(this.data);
    }

}
