/*
 * Models a request that reads a single unit addressed by one unsigned 32-bit number. The
 * constructor accepts only 0..0xFFFFFFFF and logs a warning before throwing. decodeFromStream
 * reads that number and fails if any byte follows. encodeToStream writes the number back as four
 * bytes.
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

public class ReadTaUnitRequest extends ApplicationLayerCommand implements
        ApplicationLayerCommandNonStreamingInterface {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * 4294967295, the largest value that fits the four-byte field written by encodeToStream.
     */
    private static final long UNIT_MAX_VALUE = 0xFFFFFFFFL;
    private long aUnit;

    public ReadTaUnitRequest(long aUnit) throws ProtocolException {
        super(0x40, false);

        // Negative values and values of 0x100000000L or more are refused before the field is set.
        if (aUnit < 0 || aUnit > UNIT_MAX_VALUE) {
            String message = "Unit out of range: " + aUnit;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_081, message);
            throw new ProtocolException(message);
        }
        this.aUnit = aUnit;
    }

    public long getUnit() {
        return aUnit;
    }

    public static ReadTaUnitRequest decodeFromStream(InputStream aInputStream) throws IOException {
        long aUnit = decodeUint32(aInputStream);

        // The payload must end right after the unit, so one extra byte turns into a
        // RemoteErrorException.
        if (aInputStream.read() != -1) {
            final String message = "Too much data when decoding command";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_082, "A2 protocol violation: " + message);
            throw new RemoteErrorException(message);
        }
        return new ReadTaUnitRequest(aUnit);
    }

    @Override
    public void encodeToStream(OutputStream aOutputStream) throws IOException {
        // The cast drops the upper half of the long, which is harmless because the constructor
        // keeps the value within 32 unsigned bits.
        aOutputStream.write(ByteUtils.intToBytes((int) aUnit, 4, true));
    }
}
