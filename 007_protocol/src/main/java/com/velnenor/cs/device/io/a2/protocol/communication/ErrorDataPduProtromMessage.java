/*
 * Encodes and decodes a PROTROM error data PDU whose body is a run of two-byte entries, an error
 * module byte followed by a code byte. decodeFromByteArray checks that the raw message is one type
 * byte plus whole pairs, and that the type byte is 0x06. It then turns each pair into a
 * ProtromErrorCode. getData writes the same pairs back without the type byte, which the superclass
 * receives through the constructor. The list passed in is kept by reference and handed out as is
 * by getErrorCodes.
 */
package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * PROTROM error data PDU message.
 */
public class ErrorDataPduProtromMessage extends ProtromMessage {
    /** Logger */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** PDU type */
    protected static final byte PDU_TYPE_ERROR_DATA_PDU = 0x06;

    /** List of error codes */
    private List<ProtromErrorCode> aErrorCodes;

    /**
     * Creates an error PDU
     *
     * @param anErrorCodes
     *            List of error codes
     */
    public ErrorDataPduProtromMessage(List<ProtromErrorCode> anErrorCodes) {
        super(PDU_TYPE_ERROR_DATA_PDU);

        aErrorCodes = anErrorCodes;
    }

    /**
     * Retrieves the error codes of this error PDU.
     *
     * @return List of error codes.
     */
    public List<ProtromErrorCode> getErrorCodes() {
        return aErrorCodes;
    }

    @Override
    byte[] getData() {
        // Each error code takes two bytes, so an empty list yields an empty array; with 3 codes
        // the array has 6 bytes and code i sits at indexes 2i and 2i+1.
        byte[] data = new byte[aErrorCodes.size() * 2];

        for (int i = 0; i < aErrorCodes.size(); i++) {
            ProtromErrorCode errorCode = aErrorCodes.get(i);
            data[(i * 2)] = errorCode.getErrorModule();
            data[(i * 2) + 1] = errorCode.getCopsCode();
        }
        return data;
    }

    /**
     * Decodes an error PDU.
     *
     * @param pData
     *            Bytes to decode.
     * @return Instance of the decoded event.
     * @throws RemoteErrorException
     *             Invalid array
     */
    public static ErrorDataPduProtromMessage decodeFromByteArray(byte[] pData)
        throws RemoteErrorException {
        // An odd length means one type byte plus complete pairs, e.g. 5 bytes = type + 2 pairs.
        // Rejecting every even length, including 0, ensures pData[0] exists for the type check and
        // keeps the pair loop from reading past the end.
        if (pData.length % 2 != 1) {
            String errorString =
                "Wrong length of error data PROTROM message, must be an uneven number of bytes, was "
                    + pData.length;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0B2, "A2 protocol violation: "
                + errorString);
            throw new RemoteErrorException(errorString);
        }

        if (pData[0] != PDU_TYPE_ERROR_DATA_PDU) {
            String errorString = "Wrong PDU type of PROTROM message, was " + pData[0] + ", expected "
                + PDU_TYPE_ERROR_DATA_PDU;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0B3, "A2 protocol violation: "
                + errorString);
            throw new RemoteErrorException(errorString);
        }

        List<ProtromErrorCode> errors = new ArrayList<ProtromErrorCode>();

        // The body advances position by two per pass, and starting at 1 skips the type byte; a
        // 1-byte message gives an empty error list.
        for (int position = 1; position < pData.length;) {
            byte module = pData[position++];
            byte pdu = pData[position++];

            errors.add(new ProtromErrorCode(module, pdu));
        }

        return new ErrorDataPduProtromMessage(errors);
    }

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();

        s.append("Error data PDU (PROTROM). Errors: ");

        // Each code is followed by a space, so the text ends with a trailing space whenever the
        // list is not empty.
        for (int x = 0; x < aErrorCodes.size(); x++) {
            s.append(aErrorCodes.get(x) + " ");
        }

        return s.toString();
    }
}
