package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

/**
 * PROTROM intrinsic request PDU message.
 */
public class IntrinsicRequestPduProtromMessage extends ProtromMessage {
    /** Logger */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** PDU type */
    protected static final byte PDU_TYPE_INTRINSIC_REQUEST_PDU = 0x08;

    /** Intrinsic request type: Read ME domain */
    public static final byte INTRINSIC_REQUEST_READ_ME_DOMAIN = 0x00;

    /** Intrinsic request type: Read OTP data */
    public static final byte INTRINSIC_REQUEST_READ_OTP_DATA = 0x01;

    /** Intrinsic request type: Read CID in OTP */
    private static final byte INTRINSIC_REQUEST_READ_CID_IN_OTP = 0x02;

    /** Intrinsic request type: Read PAF in OTP */
    private static final byte INTRINSIC_REQUEST_READ_PAF_IN_OTP = 0x03;

    /** Intrinsic request type: Read FUSE data */
    private static final byte INTRINSIC_REQUEST_READ_FUSE_DATA = 0x04;

    /** Intrinsic request type: Read OTP copy in static data */
    private static final byte INTRINSIC_REQUEST_READ_OTP_COPY_IN_STATIC_DATA = 0x05;

    /** Intrinsic request type: Read chip class data */
    private static final byte INTRINSIC_REQUEST_READ_CHIP_CLASS_DATA = 0x06;

    /** Intrinsic request type */
    private byte aRequestType;

    /**
     * Creates an intrinsic request PDU
     *
     * @param pRequestType
     *            Intrinsic request type.
     */
    public IntrinsicRequestPduProtromMessage(byte pRequestType) {
        super(PDU_TYPE_INTRINSIC_REQUEST_PDU);

        aRequestType = pRequestType;
    }

    /**
     * Retrieves the intrinsic request type.
     *
     * @return Request type.
     */
    public byte getRequestType() {
        return aRequestType;
    }

    @Override
    byte[] getData() {
        // The payload is exactly one byte, the request type; the PDU type byte is not included
        // here.
        return new byte[]{ aRequestType };
    }

    /**
     * Decodes an intrinsic request PDU.
     *
     * @param pData
     *            Bytes to decode.
     * @return Instance of the decoded event.
     * @throws RemoteErrorException
     *             Invalid array
     */
    protected static IntrinsicRequestPduProtromMessage decodeFromByteArray(byte[] pData)
        throws RemoteErrorException {
        // The message must be exactly two bytes, the PDU type followed by the request type.
        if (pData.length != 2) {
            String errorString =
                "Wrong length of PROTROM message, was " + pData.length + ", expected 2.";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0AE, "A2 protocol violation: "
                + errorString);
            throw new RemoteErrorException(errorString);
        }

        if (pData[0] != PDU_TYPE_INTRINSIC_REQUEST_PDU) {
            String errorString =
                "Wrong PDU type of PROTROM message, was " + pData[0] + ", expected "
                    + PDU_TYPE_INTRINSIC_REQUEST_PDU;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0AF, "A2 protocol violation: "
                + errorString);
            throw new RemoteErrorException(errorString);
        }

        // The request type is not checked against the known constants, so any byte value decodes;
        // toString reports values outside 0x00 to 0x06 as invalid.
        return new IntrinsicRequestPduProtromMessage(pData[1]);
    }

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();

        s.append("Intrinsic request PDU (PROTROM), ");

        // Only 0x00 to 0x06 have names here, while just the first two constants are public; every
        // other value falls to the default branch.
        switch (aRequestType) {
            case INTRINSIC_REQUEST_READ_ME_DOMAIN:
                s.append("Read ME domain");
                break;
            case INTRINSIC_REQUEST_READ_OTP_DATA:
                s.append("Read OTP data");
                break;
            case INTRINSIC_REQUEST_READ_CID_IN_OTP:
                s.append("Read CID in OTP");
                break;
            case INTRINSIC_REQUEST_READ_PAF_IN_OTP:
                s.append("Read PAF in OTP");
                break;
            case INTRINSIC_REQUEST_READ_FUSE_DATA:
                s.append("Read FUSE data");
                break;
            case INTRINSIC_REQUEST_READ_OTP_COPY_IN_STATIC_DATA:
                s.append("Read OTP copy in static data");
                break;
            case INTRINSIC_REQUEST_READ_CHIP_CLASS_DATA:
                s.append("Read chip class data");
                break;
            default:
                s.append("Invalid intrinsic request");
                break;
        }

        return s.toString();
    }
}
