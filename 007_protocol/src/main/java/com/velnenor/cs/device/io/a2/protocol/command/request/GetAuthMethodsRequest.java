/*
 * Defines command 0x4F, which sends an empty body through EmptyRequest's final encodeToStream.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

public class GetAuthMethodsRequest extends EmptyRequest
    implements ApplicationLayerCommandNonStreamingInterface {
    public GetAuthMethodsRequest() {
        super(0x4F);
    }
}
