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
 * Negotiation part two. Send the client-challenge to the phone.
 */
public class Part96RandomSeedRequest extends ApplicationLayerCommand implements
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
    public Part96RandomSeedRequest(byte[] aActivationSeed) throws ProtocolException {
        // Command code 71. Encode only. The seed must be exactly 64 bytes.
        super(71, false);

        if (aActivationSeed.length != ACTIVATION_SEED_LENGTH) {
            String lErrorString =
                    "Activation seed must be " + ACTIVATION_SEED_LENGTH + " bytes long. Length: "
                            + aActivationSeed.length;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_07A, lErrorString);
            throw new ProtocolException(lErrorString);
        }

        // The array is stored without a copy.
        this.aActivationSeed = aActivationSeed;

    }

    /**
     * Gets the activation seed
     */
    public byte[] getActivationSeed() {
        return aActivationSeed;
    }

    /** {@inheritDoc} */
    @Override
    public void encodeToStream(OutputStream aParentOutputStream) throws IOException {
        // The seed is written raw. The receiver relies on the fixed 64-byte length.
        aParentOutputStream.write(aActivationSeed);
    }
}
