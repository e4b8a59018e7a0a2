package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.bytes.ByteUtils;

/**
 * The CMP message 'Loader started'.
 */
public class LoaderStartedCmpMessage extends CMPMessage {
    /** Logger */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Message code */
    protected static final byte MESSAGE_CODE_LOADER_STARTED = 0x01;

    /** Maximum package size */
    private int aMaximumPacketSize;

    /**
     * Constructs the message with the maximum package size.
     *
     * @param pMaximumPackageSize
     *            Maximum package size
     */
    public LoaderStartedCmpMessage(int pMaximumPackageSize) {
        super(MESSAGE_CODE_LOADER_STARTED);

        aMaximumPacketSize = pMaximumPackageSize;
    }

    /**
     * Gets the maximum package size.
     *
     * @return Maximum package size
     */
    public int getMaximumPacketSize() {
        return aMaximumPacketSize;
    }

    @Override
    byte[] getData() {
        // The size is always written as 4 bytes, with the same byte-order flag that
        // decodeFromByteArray uses, so an encoded value decodes back to the same number.
        byte[] maximumPacketSize = ByteUtils.intToBytes(aMaximumPacketSize, 4, true);

        return maximumPacketSize;
    }

    /**
     * Decodes a CMP loader started message.
     *
     * @param pData
     *            the payload
     * @return Instance of the message
     * @throws RemoteErrorException
     *             if the message is invalid
     */
    public static LoaderStartedCmpMessage decodeFromByteArray(byte[] pData) throws RemoteErrorException {
        // The message must be exactly five bytes: the message code followed by a 4-byte maximum
        // packet size.
        if (pData.length != 5) {
            String errorString = "Wrong message length, unable to decode, got " + pData.length + ", expected 5.";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_053, "A2 protocol violation: "
                + errorString);
            throw new RemoteErrorException(errorString);
        }

        if (pData[0] != MESSAGE_CODE_LOADER_STARTED) {
            String errorString = "Wrong PDU TYPE for message, expected " + MESSAGE_CODE_LOADER_STARTED
                + ", got " + pData[0] + ".";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_054, "A2 protocol violation: "
                + errorString);
            throw new RemoteErrorException(errorString);
        }

        // Get the max packet size in the 4 next bytes.
        byte[] maxPacketSizeBytes = new byte[4];
        System.arraycopy(pData, 1, maxPacketSizeBytes, 0, 4);
        // The value is not range-checked, so a zero or negative size decodes without error.
        int maxcPacketSize = ByteUtils.bytesToInt(ByteUtils.getSubByteArray(maxPacketSizeBytes, 0,
            maxPacketSizeBytes.length), true);

        return new LoaderStartedCmpMessage(maxcPacketSize);
    }

    @Override
    public String toString() {
        return "Loader started (CMP), max packet size: " + aMaximumPacketSize;
    }
}
