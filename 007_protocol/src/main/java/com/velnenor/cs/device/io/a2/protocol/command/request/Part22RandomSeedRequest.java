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
 * Negotiation part two. Send the client-challenge to the phone.
 */
public class Part22RandomSeedRequest extends ApplicationLayerCommand implements
        ApplicationLayerCommandNonStreamingInterface {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Length of the activation seed */
    private static final int ACTIVATION_SEED_LENGTH = 0x40;

    /**
     * The activation seed
     */
    private byte[] aActivationSeed;


    /**
     * Creates a request with the specified activation seed.
     *
     * @throws ProtocolException if the activation seed has the wrong length
     */
    public Part22RandomSeedRequest(byte[] aActivationSeed) throws ProtocolException {
        // Command code 68. The payload is exactly ACTIVATION_SEED_LENGTH (64) bytes.
        super(68, false);

        if (aActivationSeed.length != ACTIVATION_SEED_LENGTH) {
            String lErrorString =
                    "Activation seed must be " + ACTIVATION_SEED_LENGTH + " bytes long. Length: "
                            + aActivationSeed.length;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_074, lErrorString);
            throw new ProtocolException(lErrorString);
        }

        // The caller's array is kept by reference, not copied.
        this.aActivationSeed = aActivationSeed;

    }

    /**
     * Gets the activation seed
     */
    public byte[] getActivationSeed() {
        return aActivationSeed;
    }

    /**
     * Decode a command from stream.
     *
     * @param aParentInputStream the stream where the command is transported over
     * @return the decoded command
     * @throws IOException in case there was some problems on the stream
     */
    public static Part22RandomSeedRequest decodeFromStream(InputStream aParentInputStream) throws IOException {

        byte[] lBuffer = new byte[ACTIVATION_SEED_LENGTH];

        // A payload shorter than 64 bytes is a remote error. The message reports the buffer size
        // (64), not the number of bytes read.
        if (StreamUtils.fillArray(aParentInputStream, lBuffer) != ACTIVATION_SEED_LENGTH) {
            String lMessage =
                    "Wring length of activation seed, expected "
                            + ACTIVATION_SEED_LENGTH + ", got " + lBuffer.length;

            aLogger.warn(A2ProtocolErrorCodes.EC_F7_075, "A2 protocol violation: " + lMessage);
            throw new RemoteErrorException(lMessage);
        }

        // More than 64 bytes is rejected, so the payload must be exactly the seed.
        if (aParentInputStream.read() != -1) {
            String lMessage = "Too much data for activation seed, only "
                            + ACTIVATION_SEED_LENGTH + " bytes expected";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_076, "A2 protocol violation: " + lMessage);
            throw new RemoteErrorException(lMessage);
        }

        Part22RandomSeedRequest lReturnValue =
                new Part22RandomSeedRequest(lBuffer);

        return lReturnValue;
    }

    /** {@inheritDoc} */
    @Override
    public void encodeToStream(OutputStream aParentOutputStream) throws IOException {
        // Exactly the 64 stored bytes are written, with no length prefix.
        aParentOutputStream.write(aActivationSeed);
    }

}
