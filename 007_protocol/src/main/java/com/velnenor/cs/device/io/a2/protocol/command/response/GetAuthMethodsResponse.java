package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The implementation of a A2 command for GetAuthMethods
 *
 */
public class GetAuthMethodsResponse extends ApplicationLayerCommand implements ApplicationLayerCommandNonStreamingInterface {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private byte[] aMethods;

    /**
     * Create a GetAuthMethodsResponse command with message.
     *
     * @param methods
     *         The authentication methods as ASCII bytes
     * @throws ProtocolException
     *         if the command could not be created
     */
    private GetAuthMethodsResponse(byte[] methods) throws ProtocolException {
        // 79 is the command id this response is tied to.
        super(79, true);
        this.aMethods = methods;
    }

    /**
     * Get the authentication methods
     *
     * @return The authentication methods as an ASCII string
     */
    public String getMethods() {
        // The bytes are checked to be printable ASCII during decoding, so this conversion loses
        // nothing.
        return new String(this.aMethods, StandardCharset.US_ASCII_CHARSET);
    }

    /**
     * Write GetAuthMethodsResponse to stream
     *
     * @param out
     *         The stream to write
     * @throws IOException
     *         if there is a IOException
     */
    public void encodeToStream(OutputStream out) throws IOException {
        out.write(this.aMethods);
    }

    /**
     * Read GetAuthMethodsResponse from stream
     *
     * @param in
     *         The stream to read from
     * @return the decoded GetAuthMethodsResponse object
     * @throws IOException
     *         if there is a IOException
     */
    public static GetAuthMethodsResponse decodeFromStream(InputStream in) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The rest of the stream is the whole payload, because there is no length field. It is
        // read in 1024-byte chunks.
        StreamUtils.inputToOutput(in, out, 1024, false);
        byte[] jsonData = out.toByteArray();
        for(int i = 0; i < jsonData.length; i++) {
            byte character = jsonData[i];
            // Only printable ASCII from 0x20 to 0x7E is accepted. Bytes at or above 0x80 are
            // negative as Java bytes, so the first test rejects them too. An empty payload passes
            // and gives an empty string.
            if(character < 0x20 || character > 0x7e) {
                String info = "Got a non-ASCII character when decoding auth methods.";
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_022, "A2 protocol violation: " + info);
                throw new RemoteErrorException(info);
            }
        }
        return new GetAuthMethodsResponse(jsonData);
    }
}
