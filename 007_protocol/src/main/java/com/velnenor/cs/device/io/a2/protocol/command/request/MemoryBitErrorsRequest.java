/*
 * A payload-free request on EmptyRequest that declares only a constructor, which passes its fixed
 * value to the superclass.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

/**
 * A request to get memory bit errors
 */
public class MemoryBitErrorsRequest extends EmptyRequest implements
        ApplicationLayerCommandNonStreamingInterface {

    public MemoryBitErrorsRequest() {
        super(74);
    }

}
