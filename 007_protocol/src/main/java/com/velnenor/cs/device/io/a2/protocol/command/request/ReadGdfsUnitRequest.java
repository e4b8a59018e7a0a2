/*
 * Models a request to read one unit from a block of a GDFS, given by the GDFS id and two unsigned
 * 32-bit numbers. The constructor rejects values outside 0..0xFFFFFFFF and logs a warning code
 * before throwing. decodeFromStream reads the block and then the unit, and refuses trailing bytes.
 * encodeToStream writes the same two values back, four bytes each, in that order.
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

public class ReadGdfsUnitRequest extends GdfsRelatedApplicationLayerCommand implements
        ApplicationLayerCommandNonStreamingInterface {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Largest unsigned 32-bit value (4294967295), so each parameter fits the four bytes that
     * encodeToStream writes.
     */
    private static final long PARAMETER_MAX_VALUE = 0xFFFFFFFFL;

    private long aBlock;
    private long aUnit;

    public ReadGdfsUnitRequest(int aGdfsId, long aBlock, long aUnit) throws ProtocolException {
        super(aGdfsId, 0x17, 0x1E, false);

        // Both checks run before any field is assigned. For example, -1 or 0x100000000L fails here
        // with a ProtocolException after logging.
        if (aBlock < 0 || aBlock > PARAMETER_MAX_VALUE) {
            String message = "Block out of range: " + aBlock;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_07E, message);
            throw new ProtocolException(message);
        }

        if (aUnit < 0 || aUnit > PARAMETER_MAX_VALUE) {
            String message = "Unit out of range: " + aUnit;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_07F, message);
            throw new ProtocolException(message);
        }

        this.aBlock = aBlock;
        this.aUnit = aUnit;
    }

    public long getBlock() {
        return aBlock;
    }

    public long getUnit() {
        return aUnit;
    }

    public static ReadGdfsUnitRequest decodeFromStream(InputStream aInputStream, final int aGdfsId)
            throws RemoteErrorException, IOException {

        long aBlock = decodeUint32(aInputStream);
        long aUnit = decodeUint32(aInputStream);

        // A byte left after the two decoded values means the payload is longer than this request
        // allows, so decoding fails instead of ignoring it.
        if (aInputStream.read() != -1) {
            final String message = "Too much data when decoding command";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_080, "A2 protocol violation: " + message);
            throw new RemoteErrorException(message);
        }
        return new ReadGdfsUnitRequest(aGdfsId, aBlock, aUnit);
    }

    @Override
    public void encodeToStream(OutputStream aOutputStream) throws IOException {
        // The int cast keeps the low 32 bits, so 0xFFFFFFFFL becomes -1 as an int but still yields
        // the same four bytes.
        aOutputStream.write(ByteUtils.intToBytes((int) aBlock, 4, true));
        aOutputStream.write(ByteUtils.intToBytes((int) aUnit, 4, true));
    }
}
