/*
 * Builds a FlashRelatedApplicationLayerCommand with id 0x00 that carries an address range. The
 * constructor rejects a start address above the end address, and encodeToStream writes the start
 * address and then the end address as the body.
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

public class DumpFlashRequest extends FlashRelatedApplicationLayerCommand implements ApplicationLayerCommandNonStreamingInterface {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private long aStartAddress;
    private long aEndAddress;

    public DumpFlashRequest(long aStartAddress, long aEndAddress) throws ProtocolException {
        super(0x00, false);

        this.aStartAddress = aStartAddress;
        this.aEndAddress = aEndAddress;

        // Equal addresses pass. For example, start 0x2000 with end 0x1000 is logged under
        // EC_F7_05B and throws ProtocolException, so no instance with a reversed range ever
        // reaches a caller.
        if (this.aStartAddress > this.aEndAddress) {
            final String aMessage = "Error, star address larger than end address: " + aStartAddress + " -> " + aEndAddress;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_05B, aMessage);
            throw new ProtocolException(aMessage);
        }

    }

    @Override
    public void encodeToStream(OutputStream aStream) throws IOException {
        // The order is start then end. Each long is cast to int before ByteUtils.intToBytes, so
        // 0xFFFFFFFF stored as a long becomes -1 but keeps the same four low bytes.
        aStream.write(ByteUtils.intToBytes((int) this.aStartAddress, 4, true));
        aStream.write(ByteUtils.intToBytes((int) this.aEndAddress, 4, true));
    }
}
