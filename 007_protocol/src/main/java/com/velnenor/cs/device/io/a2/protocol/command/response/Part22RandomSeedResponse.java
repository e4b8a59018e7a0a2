/*
 * Holds a 3-byte authentication challenge sent by the device. decodeFromStream requires the stream
 * to hold exactly 3 bytes, rejecting short and long replies separately, and the public constructor
 * enforces the same length for challenges built in code; encodeToStream writes the 3 bytes back.
 * Each rejection is logged with its own error code before the exception is thrown.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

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
 * Response to the command {@link Part22RandomSeedRequest}.
 */
public class Part22RandomSeedResponse
        extends ApplicationLayerCommand
        implements ApplicationLayerCommandNonStreamingInterface {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final int AUTHENTICATION_CHALLENGE_LENGTH = 3;

    private byte[] aAuthenticationChallenge;

    public Part22RandomSeedResponse(byte[] pAuthenticationChallenge) throws ProtocolException {
        super(68, true);

        // Only an exact length passes, so a 2- or 4-byte array is refused; a null array fails on
        // .length with NullPointerException before any check.
        if (pAuthenticationChallenge.length != AUTHENTICATION_CHALLENGE_LENGTH) {
            // We cannot have an authentication challenge that isn't
            // AUTHENTICATION_CHALLENGE_LENGTH bytes long.
            String lErrorMessage =
                    "Authentication challenge must be 3 bytes long. Length: " +
                            pAuthenticationChallenge.length;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0CA,
                    "A2 protocol violation: " + lErrorMessage);
            throw new ProtocolException(lErrorMessage);
        }   //if ... <incorrect length>

        aAuthenticationChallenge = pAuthenticationChallenge;
    }

    public byte[] getAuthenticationChallenge() {
        return aAuthenticationChallenge;
    }

    public static Part22RandomSeedResponse decodeFromStream(InputStream pInput)
            throws IOException {
        byte[] lAuthChallenge = new byte[AUTHENTICATION_CHALLENGE_LENGTH];
        // Fills the 3-byte buffer from the stream; the count it reports is checked next.
        int lBytesRead = StreamUtils.fillArray(pInput, lAuthChallenge);

        // A reported count other than 3, such as 2 for a reply that stops early, is rejected as a
        // bad device reply.
        if (lBytesRead != AUTHENTICATION_CHALLENGE_LENGTH) {
            // We didn't get enough data
            String lErrorMessage =
                    "Wrong length of authentication challenge, expected " +
                    AUTHENTICATION_CHALLENGE_LENGTH + ", got " + lBytesRead;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0CB,
                    "A2 protocol violation: " + lErrorMessage);
            throw new RemoteErrorException(lErrorMessage);
        }   //if ... <too few bytes>

        // One extra read must hit end of stream; for a 4-byte reply it returns the fourth byte and
        // the reply is refused. This read consumes that byte either way.
        if (pInput.read() != -1) {
            // We got too much data
            String lErrorMessage =
                    "Too much data for authentication challenge, only " +
                    AUTHENTICATION_CHALLENGE_LENGTH + " bytes expected";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0CC,
                    "A2 protocol violation: " + lErrorMessage);
            throw new RemoteErrorException(lErrorMessage);
        }   //if ... <too many bytes>

        // The array is exactly 3 bytes here, so the constructor's length check cannot fail.
        return new Part22RandomSeedResponse(lAuthChallenge);
    }   //decodeFromStream

    @Override
    public void encodeToStream(OutputStream pOutput) throws IOException {
        pOutput.write(aAuthenticationChallenge);
    }   //encodeToStream

}
