package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Negotiation part two. Send the client-challenge response to the phone.
 */
public class Part96ChallengeResponseRequest extends ApplicationLayerCommand implements
        ApplicationLayerCommandNonStreamingInterface {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Length of the challenge response */
    private static final int CHALLENGE_RESPONSE_LENGTH = 0x40;

    /**
     * The challenge response
     */
    private byte[] aChallengeResponse;


    /**
     * Creates a request with the specified challenge response.
     *
     * @throws ProtocolException if the challenge response has the wrong length
     */
    public Part96ChallengeResponseRequest(byte[] aChallengeResponse) throws ProtocolException {
        // Command code 72. Encode only; this class has no decoder. The response must be 64 bytes.
        super(72, false);

        if (aChallengeResponse.length != CHALLENGE_RESPONSE_LENGTH) {
            String lErrorString =
                    "Challenge response must be " + CHALLENGE_RESPONSE_LENGTH
                            + " bytes long. Length: "
                            + aChallengeResponse.length;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_077, lErrorString);
            throw new ProtocolException(lErrorString);
        }

        // The array is kept by reference, so changes by the caller affect the encoded bytes.
        this.aChallengeResponse = aChallengeResponse;
    }

    /**
     * Gets the challenge response
     */
    public byte[] getChallengeResponse() {
        return aChallengeResponse;
    }

    /** {@inheritDoc} */
    @Override
    public void encodeToStream(OutputStream aParentOutputStream) throws IOException {
        // The 64 bytes are written as they are, with no length field.
        aParentOutputStream.write(aChallengeResponse);
    }

}
