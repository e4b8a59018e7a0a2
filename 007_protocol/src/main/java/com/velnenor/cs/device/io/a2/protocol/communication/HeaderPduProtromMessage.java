package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

/**
 * PROTROM header PDU message.
 */
public class HeaderPduProtromMessage extends ProtromMessage {
    /** Logger */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** PDU type */
    protected static final byte PDU_TYPE_HEADER_PDU = 0x01;

    /** Message data */
    private byte[] aSignedHeader;

    /**
     * Creates a signed header PDU
     *
     * @param pSignedHeader
     *            Signed header of the package.
     */
    public HeaderPduProtromMessage(byte[] pSignedHeader) {
        super(PDU_TYPE_HEADER_PDU);

        aSignedHeader = pSignedHeader;
    }

    /**
     * Retrieves the signed header.
     *
     * @return Signed header byte array.
     */
    public byte[] getSignedHeader() {
        return aSignedHeader;
    }

    @Override
    byte[] getData() {
        // The stored array is returned as is, with no copy, so changes made by a caller show up in
        // this message.
        return aSignedHeader;
    }

    /**
     * Decodes a signed header PDU.
     *
     * @param pData
     *            Bytes to decode.
     * @return Instance of the decoded event.
     * @throws RemoteErrorException
     *             Invalid array
     */
    public static HeaderPduProtromMessage decodeFromByteArray(byte[] pData)
        throws RemoteErrorException {
        // This guard keeps the pData[0] read below in range; a lone type byte is accepted and
        // gives an empty signed header.
        if (pData.length < 1) {
            String errorString = "Wrong length of PROTROM message, was " + pData.length
                + ", expected at least 1.";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0B0, "A2 protocol violation: "
                + errorString);
            throw new RemoteErrorException(errorString);
        }

        if (pData[0] != PDU_TYPE_HEADER_PDU) {
            String errorString = "Wrong PDU type of PROTROM message, was " + pData[0] + ", expected "
                + PDU_TYPE_HEADER_PDU;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0B1, "A2 protocol violation: "
                + errorString);
            throw new RemoteErrorException(errorString);
        }

        // The signed header is everything after the type byte, so a 10-byte PDU gives a 9-byte
        // header.
        byte[] signedHeader = new byte[pData.length - 1];
        System.arraycopy(pData, 1, signedHeader, 0, pData.length - 1);

        return new HeaderPduProtromMessage(signedHeader);
    }

    @Override
    public String toString() {
        return "Header PDU (PROTROM), " + getSignedHeader().length + " byte(s) of signed header";
    }
}
