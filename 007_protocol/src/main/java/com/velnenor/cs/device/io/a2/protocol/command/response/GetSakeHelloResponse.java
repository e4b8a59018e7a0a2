/*
 * Holds an opaque blob returned by the device as the whole remaining stream, with no length field
 * or content check. decodeFromStream copies the stream into memory in 1024-byte steps;
 * encodeToStream writes the same bytes back unchanged.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Response to the command {@link GetSakeHelloRequest}.
 */
public class GetSakeHelloResponse
        extends ApplicationLayerCommand
        implements ApplicationLayerCommandNonStreamingInterface {
    private byte[] aSakeHello;

    private GetSakeHelloResponse(byte[] pSakeHello) throws ProtocolException {
        super(80, true);
        aSakeHello = pSakeHello;
    }

    public byte[] getSakeHello() {
        return aSakeHello;
    }

    @Override
    public void encodeToStream(OutputStream pOutput) throws IOException {
        pOutput.write(aSakeHello);
    }

    public static GetSakeHelloResponse decodeFromStream(InputStream pInput)
            throws IOException {
        ByteArrayOutputStream lOutputStream = new ByteArrayOutputStream();
        // Whatever inputToOutput copies becomes the blob; nothing here checks its length, so an
        // empty copy gives an empty array.
        StreamUtils.inputToOutput(pInput, lOutputStream,
                1024,
                false);
        byte[] lSakeHelloFromDevice = lOutputStream.toByteArray();

        return new GetSakeHelloResponse(lSakeHelloFromDevice);
    }
}
