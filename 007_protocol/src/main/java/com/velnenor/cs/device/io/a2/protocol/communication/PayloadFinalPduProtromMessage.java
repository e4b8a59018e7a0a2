package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

/**
 * This class implements the "Payload PDU (final)" PROTROM message.
 *
 */
public class PayloadFinalPduProtromMessage extends ProtromMessage
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The value specifying that this PROTROM message is of type "Payload PDU (final)".
     */
    protected static final byte PDU_TYPE_PAYLOAD_FINAL_PDU = 0x03;

    private byte[] aPayloadData;

    /**
     * Creates a new Payload PDU (final) PROTROM message.
     *
     * @param aPayloadData the data to be transferred
     */
    public PayloadFinalPduProtromMessage(byte[] aPayloadData)
    {
        super(PDU_TYPE_PAYLOAD_FINAL_PDU);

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
     * (non-Javadoc) @see com.velnenor.cs.device.io.a2.protocol.communication.ProtromMessage#getData()
     */
    @Override
    byte[] getData()
    {
        return aPayloadData;
    }

    public static PayloadFinalPduProtromMessage decodeFromByteArray(byte[] aData)
            throws RemoteErrorException
    {
        // This guard comes first so that reading aData[0] below cannot go out of bounds.
        if (aData.length < 1)
        {
            String msg =
                "Wrong length of PROTROM message, was " + aData.length + ", expected at least 1.";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0A2, "A2 protocol violation: " + msg);
            throw new RemoteErrorException(msg);
        }

        if (aData[0] != PDU_TYPE_PAYLOAD_FINAL_PDU)
        {
            String msg =
                "Wrong PDU type of PROTROM message, was " + aData[0] + ", expected "
                    + PDU_TYPE_PAYLOAD_FINAL_PDU;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0A3, "A2 protocol violation: " + msg);
            throw new RemoteErrorException(msg);
        }

        // The PDU type byte is stripped off, so a 1-byte message gives an empty payload that is
        // still valid.
        byte[] payload = new byte[aData.length - 1];
        System.arraycopy(aData, 1, payload, 0, aData.length - 1);

        return new PayloadFinalPduProtromMessage(payload);
    }



    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.device.io.a2.protocol.command.Message#toString()
     */
    @Override
    public String toString()
    {
        return "Payload final PDU (PROTROM), " + aPayloadData.length + " byte(s) of payload data";
    }
}
