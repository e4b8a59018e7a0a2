/*
 * Decodes a file sent by the device as a 4-byte size field followed by exactly that many bytes,
 * and keeps them for getFileData. Instances come only from decodeFromStream because the
 * constructor is private; encodeToStream writes nothing.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Response to the command {@link GetFileRequest}
 */
public class GetFileResponse
        extends ApplicationLayerCommand
        implements ApplicationLayerCommandNonStreamingInterface {

    private byte[] aFileData;

    private GetFileResponse(byte[] pFileData) throws ProtocolException {
        super(49, true);
        aFileData = pFileData;
    }

    public byte[] getFileData() {
        return aFileData;
    }

    @Override
    public void encodeToStream(OutputStream pOutput) {
        // Not used
    }

    public static GetFileResponse decodeFromStream(InputStream pInput)
            throws IOException {
        DataInputStream lInput = new DataInputStream(pInput);
        byte[] lSizeField = new byte[4];
        lInput.readFully(lSizeField);
        int lSize = ByteUtils.bytesToInt(ByteUtils.getSubByteArray(lSizeField, 0,
                lSizeField.length), true);
        // A size field that converts to a negative int is rejected here, before any body bytes are
        // read.
        if (lSize < 0) {
            throw new RemoteErrorException("Invalid file size: " + lSize);
        }
        ByteArrayOutputStream lFileOutput =
                new ByteArrayOutputStream(Math.min(lSize, 4096));
        byte[] lBuffer = new byte[4096];
        int lRemaining = lSize;
        while (lRemaining > 0) {
            // Each read asks for no more than is still owed, leaving later bytes in the stream;
            // with full reads a size of 10000 is read as 4096, 4096 and 1808.
            int lRead = lInput.read(lBuffer, 0, Math.min(lBuffer.length, lRemaining));
            // A stream that ends early fails here rather than returning a short file.
            if (lRead < 0) {
                throw new EOFException();
            }
            lFileOutput.write(lBuffer, 0, lRead);
            lRemaining -= lRead;
        }
        byte[] lFileData = lFileOutput.toByteArray();

        return new GetFileResponse(lFileData);
    }
}
