/*
 * Models a request whose payload is a signed header given as raw bytes. encodeToStream writes the
 * bytes as they are, and decodeFromStream rebuilds the request from the input collected into a
 * byte array.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VerifySignedHeaderRequest extends ApplicationLayerCommand implements
        ApplicationLayerCommandNonStreamingInterface {

    private byte[] aHeader;

    public VerifySignedHeaderRequest(byte[] aHeader) {
        super(0x0D, false);
        this.aHeader = aHeader;
    }

    public byte[] getHeader() {
        return aHeader;
    }

    @Override
    public void encodeToStream(OutputStream aOutputStream) throws IOException {
        aOutputStream.write(aHeader);
    }

    public static VerifySignedHeaderRequest decodeFromStream(InputStream aInputStream)
            throws IOException {
        // The buffer grows as needed and no size limit is applied, so the header's length is
        // limited only by available memory.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        StreamUtils.inputToOutput(aInputStream, output, 2048, true);
        return new VerifySignedHeaderRequest(output.toByteArray());
    }
}
