/*
 * Models a flash restore request made of a start address, a length and raw data bytes. The
 * constructor refuses a negative address or length with a logged ProtocolException. encodeToStream
 * writes the address, then the length, four bytes each, followed by the data bytes unchanged.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.command.FlashRelatedApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.io.IOException;
import java.io.OutputStream;

public class RestoreFlashRequest extends FlashRelatedApplicationLayerCommand implements
        ApplicationLayerCommandNonStreamingInterface {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private long aStartAddress;
    private long aLength;
    private byte[] aData;

    public RestoreFlashRequest(long aStartAddress, long aLength, byte[] aData)
            throws ProtocolException {

        super(0x01, false);
        this.aStartAddress = aStartAddress;
        this.aLength = aLength;
        this.aData = aData;

        // Only negative values are rejected, and zero is allowed for both. The fields are already
        // assigned at this point, but the object is never returned when the exception is thrown.
        if (aLength < 0 || aStartAddress < 0) {
            final String message = "Error, star address or length is negative";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_083, message);
            throw new ProtocolException(message);
        }
    }

    @Override
    public void encodeToStream(OutputStream aOutputStream) throws IOException {
        // Each int cast keeps the low 32 bits, so 0xFFFFFFFFL is written as the same four bytes as
        // -1.
        aOutputStream.write(ByteUtils.intToBytes((int) aStartAddress, 4, true));
        aOutputStream.write(ByteUtils.intToBytes((int) aLength, 4, true));
        aOutputStream.write(aData);
    }
}
