/*
 * Builds command 0x50, whose body is a single zero byte, so unlike the EmptyRequest commands its
 * payload is never empty.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

import java.io.IOException;
import java.io.OutputStream;

public class GetSakeHelloRequest extends ApplicationLayerCommand
    implements ApplicationLayerCommandNonStreamingInterface {

    public GetSakeHelloRequest() {
        super(0x50, false);
    }

    @Override
    public void encodeToStream(OutputStream aStream) throws IOException {
        // OutputStream.write(int) sends the low eight bits, so this writes exactly one byte, 0x00.
        aStream.write(0);
    }

}
