/*
 * Carries one TA unit, a unit number plus its data, and converts it to and from a byte stream. The
 * constructor rejects unit numbers outside the unsigned 32-bit range. decodeFromStream reads the
 * unit number, a size and that many data bytes, refuses short or trailing input and wraps the
 * result in a TAUnit. encodeToStream writes number, data length and data in that order.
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
import com.velnenor.cs.ma.domain.ta.TAUnit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An implementation of the "WRITE_TA_UNIT" request.
 */
public class WriteTaUnitRequest extends ApplicationLayerCommand implements ApplicationLayerCommandNonStreamingInterface {

    private static LoggerInterface logger = LoggingHandler.createLogger();

    private static final long UNIT_MAX_VALUE = 0xffffffffL;

    private TAUnit unit;

    /**
     * The unit must be non-null, since getUnitNumber is called on it before anything else.
     */
    public WriteTaUnitRequest(TAUnit unit) throws ProtocolException {
        super(65, false);
        // Since the parameters are always treated as unsigned and we use Java's built-in signed long here
        // the value has to be in the interval [0, UNIT_MAX_VALUE].
        if (unit.getUnitNumber() < 0 || unit.getUnitNumber() > UNIT_MAX_VALUE) {
            // The message embeds the TAUnit's own string form, not just the number.
            String message = "Unit out of range: " + unit;
            logger.warn(A2ProtocolErrorCodes.EC_F7_090, "A2 protocol violation: " + message);
            throw new ProtocolException(message);
        }
        this.unit = unit;
    }

    public TAUnit getUnit() {
        return unit;
    }

    public static WriteTaUnitRequest decodeFromStream(InputStream stream) throws IOException {
        long unitNumber = decodeUint32(stream);
        long size = decodeUint32(stream);
        byte[] data = readData(stream, size);
        // A size beyond Integer.MAX_VALUE or a stream ending early both leave data shorter than
        // size and end here; size 0 with no bytes passes.
        if (data.length != size) {
            String message = "Size parameter and actual data length mismatch";
            logger.warn(A2ProtocolErrorCodes.EC_F7_091, "A2 protocol violation: " + message);
            throw new RemoteErrorException(message);
        } else {
            // Consumes one byte to test for end of stream; any byte left after the data is an
            // error.
            if (stream.read() != -1) {
                String message = "Too much data when decoding command";
                logger.warn(A2ProtocolErrorCodes.EC_F7_092, "A2 protocol violation: " + message);
                throw new RemoteErrorException(message);
            }
        }
        return new WriteTaUnitRequest(new TAUnit(unitNumber, data));
    }

    private static byte[] readData(InputStream stream, long size) throws IOException {
        // Returns an empty array rather than allocating for a size no Java array can hold.
        if (size < 0 || size > Integer.MAX_VALUE) {
            return new byte[0];
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[(int) Math.min(size, 8192)];
        long remaining = size;
        while (remaining > 0) {
            // Reads at most the remaining count per call, in chunks of up to 8192 bytes, so
            // nothing past the data is consumed.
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
        // The long unit number is cast to int keeping its low 32 bits, so 4294967295 is written as
        // int -1, the same four bytes.
        stream.write(ByteUtils.intToBytes((int) this.unit.getUnitNumber(), 4, true));
        stream.write(ByteUtils.intToBytes(this.unit.getUnitData().length, 4, true));
        stream.write(this.unit.getUnitData());
    }

}
