/*
 * Wraps a PROTROM intrinsic response PDU of type 0x09 whose payload is kept as uninterpreted
 * bytes. The constructor is private, so decodeFromByteArray is the only way to build an instance.
 * It checks the length and the type byte, strips the type byte, and stores the rest. getPayload
 * and getData both return that same stored array.
 */
package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

/**
 * PROTROM intrinsic response PDU message.
 */
public class IntrinsicResponsePduProtromMessage extends ProtromMessage {
    /** Logger */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** PDU type */
    protected static final byte PDU_TYPE_INTRINSIC_RESPONSE_PDU = 0x09;

    /** The answer. */
    private byte[] aPayload;

    /**
     * Creates an intrinsic response PDU
     *
     * @param pAnswer
     *            Intrinsic response full data.
     */
    private IntrinsicResponsePduProtromMessage(byte[] pAnswer) {
        super(PDU_TYPE_INTRINSIC_RESPONSE_PDU);

        aPayload = pAnswer;
    }

    /**
     * Gets the answer.
     *
     * @return Private payload.
     */
    public byte[] getPayload() {
        // Returns the stored array itself rather than a copy, so a caller who changes it also
        // changes what getData sends.
        return aPayload;
    }

    @Override
    byte[] getData() {
        return aPayload;
    }

    /**
     * Decodes an intrinsic response PDU.
     *
     * @param pData
     *            Bytes to decode.
     * @return Instance of the decoded event.
     * @throws RemoteErrorException
     *             Invalid array
     */
    protected static IntrinsicResponsePduProtromMessage decodeFromByteArray(byte[] pData)
        throws RemoteErrorException {
        // A zero-length array is rejected before pData[0] is read. A message holding only the type
        // byte passes and yields an empty payload.
        if (pData.length < 1) {
            String errorString =
                "Wrong length of PROTROM message, was " + pData.length + ", expected at least 1.";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0A4, "A2 protocol violation: "
                + errorString);
            throw new RemoteErrorException(errorString);
        }

        if (pData[0] != PDU_TYPE_INTRINSIC_RESPONSE_PDU) {
            String errorString =
                "Wrong PDU type of PROTROM message, was " + pData[0] + ", expected "
                    + PDU_TYPE_INTRINSIC_RESPONSE_PDU;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0A5, "A2 protocol violation: "
                + errorString);
            throw new RemoteErrorException(errorString);
        }

        // Drops the leading type byte, so a 13-byte message gives a 12-byte payload.
        byte[] payload = new byte[pData.length - 1];
        System.arraycopy(pData, 1, payload, 0, pData.length - 1);

        return new IntrinsicResponsePduProtromMessage(payload);
    }

    @Override
    public String toString() {
        // The count covers the payload only, not the type byte.
        return "Intrinsic response PDU (PROTROM), " + aPayload.length + " byte(s) of data";
    }
}
