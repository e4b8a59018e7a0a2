package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Negotiation part two. Send the client-challenge response to the phone.
 */
public class Part22ChallengeResponseRequest extends ApplicationLayerCommand implements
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
    public Part22ChallengeResponseRequest(byte[] aChallengeResponse) throws ProtocolException {
        // Command code 69. The payload is exactly CHALLENGE_RESPONSE_LENGTH (64) bytes. A null
        // array throws NullPointerException at the length check.
        super(69, false);

        if (aChallengeResponse.length != CHALLENGE_RESPONSE_LENGTH) {
            String lErrorString =
                    "Challenge response must be " + CHALLENGE_RESPONSE_LENGTH
                            + " bytes long. Length: "
                            + aChallengeResponse.length;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_071, lErrorString);
            throw new ProtocolException(lErrorString);
        }

        // The array is stored without copying, so later changes by the caller show up in what gets
        // encoded.
        this.aChallengeResponse = aChallengeResponse;

    }

    /**
     * Gets the challenge response
     */
    public byte[] getChallengeResponse() {
        // The returned array is the internal one, not a copy.
        return aChallengeResponse;
    }

    /**
     * Decode a command from stream.
     *
     * @param aParentInputStream the stream where the command is transported over
     * @return the decoded command
     * @throws IOException in case there was some problems on the stream
     */
    public static Part22ChallengeResponseRequest decodeFromStream(InputStream aParentInputStream)
            throws IOException {

        byte[] lBuffer = new byte[CHALLENGE_RESPONSE_LENGTH];

        // The payload must fill all 64 bytes. A shorter payload is reported as a remote error. The
        // message always shows 64 because it prints the buffer length, not the count read.
        if (StreamUtils.fillArray(aParentInputStream, lBuffer) != CHALLENGE_RESPONSE_LENGTH) {
            String lMessage =
                    "Wring length of challenge response, expected "
                            + CHALLENGE_RESPONSE_LENGTH + ", got " + lBuffer.length;

            aLogger.warn(A2ProtocolErrorCodes.EC_F7_072, "A2 protocol violation: " + lMessage);
            throw new RemoteErrorException(lMessage);
        }

        // Anything past the 64 bytes is rejected, which keeps the payload at exactly one response.
        if (aParentInputStream.read() != -1) {
            String lMessage = "Too much data for challenge response, only "
                            + CHALLENGE_RESPONSE_LENGTH + " bytes expected";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_073, "A2 protocol violation: " + lMessage);
            throw new RemoteErrorException(lMessage);
        }

        // The length check in the constructor cannot fail here, because the buffer is always 64
        // bytes.
        Part22ChallengeResponseRequest lReturnValue =
                new Part22ChallengeResponseRequest(lBuffer);

        return lReturnValue;
    }

    /** {@inheritDoc} */
    @Override
    public void encodeToStream(OutputStream aParentOutputStream) throws IOException {
        aParentOutputStream.write(aChallengeResponse);
    }

}
