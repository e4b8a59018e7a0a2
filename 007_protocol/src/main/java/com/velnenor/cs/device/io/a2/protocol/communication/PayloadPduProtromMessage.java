package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

/**
 * This class implements the "Payload PDU" PROTROM message, used for transferring additional payload
 * data.
 *
 */
public class PayloadPduProtromMessage extends ProtromMessage
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The value specifying that this PROTROM message is of type "Payload PDU".
     */
    protected static final byte PDU_TYPE_PAYLOAD_PDU = 0x02;

    private byte[] aPayloadData;

    /**
     * Constructor.
     *
     * @param aPayloadData
     *            the data to be transferred
     */
    public PayloadPduProtromMessage(byte[] aPayloadData)
    {
        super(PDU_TYPE_PAYLOAD_PDU);

        // The array is stored as given, without a copy, so later changes to it by the caller show
        // up in getPayloadData and getData.
        this.aPayloadData = aPayloadData;
    }

    /**
     * Retrieves the payload data contained within this message.
     *
     * @return payload data.
     */
    public byte[] getPayloadData()
    {
        return aPayloadData;
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.device.io.a2.protocol.communication.ProtromMessage#getData()
     */
    @Override
    byte[] getData()
    {
        return aPayloadData;
    }

    public static PayloadPduProtromMessage decodeFromByteArray(byte[] aData)
            throws RemoteErrorException
    {
        // This guard comes first so that reading aData[0] below cannot go out of bounds.
        if (aData.length < 1)
        {
            String msg =
                "Wrong length of PROTROM message, was " + aData.length + ", expected at least 1.";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0A0, "A2 protocol violation: " + msg);
            throw new RemoteErrorException(msg);
        }

        if (aData[0] != PDU_TYPE_PAYLOAD_PDU)
        {
            String msg =
                "Wrong PDU type of PROTROM message, was " + aData[0] + ", expected "
                    + PDU_TYPE_PAYLOAD_PDU;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0A1, "A2 protocol violation: " + msg);
            throw new RemoteErrorException(msg);
        }

        // The PDU type byte is stripped off, so a 1-byte message gives an empty payload that is
        // still valid.
        byte[] payload = new byte[aData.length - 1];
        System.arraycopy(aData, 1, payload, 0, aData.length - 1);

        return new PayloadPduProtromMessage(payload);
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.device.io.a2.protocol.command.Message#toString()
     */
    @Override
    public String toString()
    {
        return "Payload PDU (PROTROM), " + aPayloadData.length + " byte(s) of payload data";
    }
}
