/*
 * Builds command 0x31, whose body is a file path in UTF-16LE followed by one zero code unit as
 * terminator.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

import java.io.IOException;
import java.io.OutputStream;

public class GetFileRequest extends ApplicationLayerCommand implements ApplicationLayerCommandNonStreamingInterface {
    private String aFilePath;

    public GetFileRequest(String aFilePath) {
        super(0x31, false);
        this.aFilePath = aFilePath;
    }

    @Override
    public void encodeToStream(OutputStream aStream) throws IOException {
        // UTF-16LE adds no byte-order mark, so an empty path yields just the terminator 00 00. A
        // null path throws NullPointerException only when the request is encoded.
        aStream.write(this.aFilePath.getBytes("UTF-16LE"));
        aStream.write(new byte[]{0,0});
    }
}
