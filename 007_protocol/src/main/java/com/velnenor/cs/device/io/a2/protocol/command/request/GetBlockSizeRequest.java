/*
 * Builds command 0x49, whose body is a partition name encoded as UTF-16LE with a trailing two-byte
 * zero terminator.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

import java.io.IOException;
import java.io.OutputStream;

public class GetBlockSizeRequest extends ApplicationLayerCommand implements ApplicationLayerCommandNonStreamingInterface {
    private String aPartition;

    public GetBlockSizeRequest(String aPartition) {
        super(0x49, false);
        this.aPartition = aPartition;
    }

    @Override
    public void encodeToStream(OutputStream aStream) throws IOException {
        // No byte-order mark is written, and each code unit takes two bytes, so "p1" becomes 70 00
        // 31 00. A null name fails here with NullPointerException.
        aStream.write(this.aPartition.getBytes("UTF-16LE"));
        aStream.write(new byte[]{0,0});
    }

}
