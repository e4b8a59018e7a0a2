/*
 * Models a request whose payload is a signed archive header given as raw bytes. encodeToStream
 * writes the bytes unchanged, and decodeFromStream gathers the input into memory in 2048-byte
 * steps to rebuild the request.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VerifySignedArchiveHeaderRequest extends ApplicationLayerCommand implements
        ApplicationLayerCommandNonStreamingInterface {

    private byte[] aHeader;

    public VerifySignedArchiveHeaderRequest(byte[] aHeader) {
        super(0x35, false);
        this.aHeader = aHeader;
    }

    public byte[] getHeader() {
        return aHeader;
    }

    @Override
    public void encodeToStream(OutputStream aOutputStream) throws IOException {
        aOutputStream.write(aHeader);
    }

    public static VerifySignedArchiveHeaderRequest decodeFromStream(InputStream aInputStream)
            throws IOException {
        // No size limit is checked here or in the constructor, so the whole header is kept in
        // memory however long it is.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        StreamUtils.inputToOutput(aInputStream, output, 2048, true);
        return new VerifySignedArchiveHeaderRequest(output.toByteArray());
    }
}
