package com.velnenor.cs.device.io.a2.protocol.communication;

import com.velnenor.cs.device.io.a2.protocol.command.Message;

/**
 * This class implements the PROTROM message, part of the PROTROM protocol.
 *
 */
public abstract class ProtromMessage extends Message
{
    private byte aPduType;

    /**
     * Constructor
     *
     * @param aPduType
     *            PDU type
     */
    protected ProtromMessage(byte aPduType)
    {
        // 0xFB is the PROTROM protocol
        super((byte) 0xFB);
        // Every PROTROM message carries the protocol byte 0xFB in its base Message, which matches
        // the value checked in LowLevelCommunicationHelper.sendData.
        this.aPduType = aPduType;
    }

    /**
     * Getter for the PDU type
     *
     * @return the PDU type
     */
    public byte getPduType()
    {
        return aPduType;
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.device.io.a2.protocol.command.Message#toByteArray()
     */
    @Override
    public byte[] toByteArray()
    {
        // Retrieve the PROTROM data
        byte[] data = getData();

        // Build the resulting array, inserting the PDU type as first byte
        byte[] result = new byte[data.length + 1];
        // The wire format is the PDU type byte followed by the data from the subclass, so an empty
        // body gives a 1-byte array.
        result[0] = getPduType();
        System.arraycopy(data, 0, result, 1, data.length);

        return result;
    }

    /**
     * Method invoked by toByteArray for retrieving the PROTROM data.
     *
     * @return the PROTROM data
     */
    abstract byte[] getData();

    /**
     * Get the maximum possible payload size to the PROTROM messages.
     *
     * @param aMaxPacketSize the max packet size
     * @return with the given maxPacketSize, this is the maximum PROTROM message size possible.
     * @see com.velnenor.cs.device.io.a2.protocol.communication.A2ProtromPacket#getMaximumDataSize(int)
     */
    public static int getMaximumPayloadSize(int aMaxPacketSize)
    {
        // One byte is subtracted for the PDU type that toByteArray puts in front of the payload.
        return A2ProtromPacket.getMaximumDataSize(aMaxPacketSize) - 1;
    }
}
