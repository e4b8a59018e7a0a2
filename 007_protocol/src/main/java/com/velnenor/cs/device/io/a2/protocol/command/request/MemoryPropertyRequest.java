package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This command queries the phone for properties for a specific memory.
 */
public class MemoryPropertyRequest extends ApplicationLayerCommand implements
        ApplicationLayerCommandNonStreamingInterface {

    /** The memory we will query */
    private long aMemory;

    /**
     * Create a memory property command.
     *
     * @param aMemory the memory that we will query
     */
    public MemoryPropertyRequest(long aMemory) {
        // Command code 5. The payload is a 4-byte memory identifier.
        super(5, false);

        this.aMemory = aMemory;
    }

    /** {@inheritDoc} */
    @Override
    public void encodeToStream(OutputStream aParentOutputStream) throws IOException {
        // Only the low 32 bits of the long are sent, so values above 0xFFFFFFFF lose their high
        // bits.
        aParentOutputStream.write(ByteUtils.intToBytes((int) aMemory, 4, true));
    }

}
