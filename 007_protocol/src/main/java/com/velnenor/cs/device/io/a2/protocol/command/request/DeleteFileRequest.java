/*
 * Builds command 0x27, which carries a file path in its body as UTF-16LE text ending in a zero
 * code unit.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

import java.io.IOException;
import java.io.OutputStream;

public class DeleteFileRequest extends ApplicationLayerCommand implements ApplicationLayerCommandNonStreamingInterface {
    private String aFilePath;

    public DeleteFileRequest(String aFilePath) {
        super(0x27, false);
        this.aFilePath = aFilePath;
    }

    @Override
    public void encodeToStream(OutputStream aStream) throws IOException {
        // No byte-order mark is written, so the receiver must assume little-endian order. A null
        // path throws NullPointerException only at this point, not when the request is
        // constructed.
        aStream.write(this.aFilePath.getBytes("UTF-16LE"));
        aStream.write(new byte[]{0,0});
    }
}
