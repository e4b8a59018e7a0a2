/*
 * Builds command 0x29, whose body is a directory name encoded as UTF-16LE and followed by a
 * two-byte zero terminator.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

import java.io.IOException;
import java.io.OutputStream;

public class ChangeDirectoryRequest extends ApplicationLayerCommand implements ApplicationLayerCommandNonStreamingInterface {
    private String aDirectoryName;

    public ChangeDirectoryRequest(String aDirectoryName) {
        super(0x29, false);
        this.aDirectoryName = aDirectoryName;
    }

    @Override
    public void encodeToStream(OutputStream aStream) throws IOException {
        // UTF-16LE emits no byte-order mark and two bytes per code unit, so "ab" becomes 61 00 62
        // 00. A null name fails here with NullPointerException, not in the constructor.
        aStream.write(this.aDirectoryName.getBytes("UTF-16LE"));
        // Adds one zero UTF-16 code unit, so "ab" ends as six bytes.
        aStream.write(new byte[]{0,0});
    }
}
