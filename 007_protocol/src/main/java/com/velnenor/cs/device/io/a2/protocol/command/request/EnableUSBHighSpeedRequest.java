/*
 * Defines command 0x4C with no payload, because EmptyRequest's final encodeToStream writes
 * nothing.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

public class EnableUSBHighSpeedRequest extends EmptyRequest
    implements ApplicationLayerCommandNonStreamingInterface {
    public EnableUSBHighSpeedRequest() {
        super(0x4C);
    }

}
