/*
 * Defines command 0x4B with an empty body, since EmptyRequest's final encodeToStream writes no
 * payload bytes.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

public class CalculateDynamicSignatureRequest extends EmptyRequest
    implements ApplicationLayerCommandNonStreamingInterface {
    public CalculateDynamicSignatureRequest() {
        super(0x4B);
    }

}
