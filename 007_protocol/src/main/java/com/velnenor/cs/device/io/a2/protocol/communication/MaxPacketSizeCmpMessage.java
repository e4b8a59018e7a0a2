package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.bytes.ByteUtils;

/**
 * This class represents the "Max Packet Size" CMP message.
 *
 */
public class MaxPacketSizeCmpMessage extends CMPMessage
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The value specifying that this CMP message is of type "Max packet size".
     */
    protected static final byte MESSAGE_CODE_MAX_PACKET_SIZE = 0x04;

    private boolean aRequest;

    private short aMaxPacketSize = 0x0000;

    /**
     * Creates a new Max Packet Size CMP message without packet size (i.e. a "request").
     */
    public MaxPacketSizeCmpMessage()
    {
        super(MESSAGE_CODE_MAX_PACKET_SIZE);

        aRequest = true;
    }

    /**
     * Creates a new Max Packet Size CMP message with packet size (i.e. a "response").
     *
     * @param aMaxPacketSize the maximum packet size to use.
     */
    public MaxPacketSizeCmpMessage(short aMaxPacketSize)
    {
        super(MESSAGE_CODE_MAX_PACKET_SIZE);

        aRequest = false;

        this.aMaxPacketSize = aMaxPacketSize;
    }

    /**
     * Retrieves the maximum packet size of this message. Typically, only
     * useful in conjunction with {@link MaxPacketSizeCmpMessage#isRequest},
     * with {@code isRequest() == false}.
     *
     * @return the max packet size contained in this message.
     */
    public short getMaxPacketSize()
    {
        return aMaxPacketSize;
    }

    /**
     * @return whether or not this message is a message requesting the client
     *         to send information on its own max packet size. If false, the
     *         client is responding with its own max packet size.
     */
    public boolean isRequest()
    {
        return aRequest;
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.device.io.a2.protocol.communication.CMPMessage#getData()
     */
    @Override
    byte[] getData()
    {
        // A request carries no payload, so the encoded message is just the message code byte.
        if (aRequest == true)
        {
            return new byte[] {};
        }
        // A response is encoded as two bytes by ByteUtils with its boolean flag set to true, and
        // decodeFromByteArray reads them back with the same flag.
        return ByteUtils.shortToBytes(aMaxPacketSize, true);
    }

    /**
     * Accepts either 1 byte (the code only, which is a request) or 3 bytes (the code plus a 2-byte
     * size, which is a response). Any other length throws, including an empty array: it skips the
     * code check and falls through to the length error.
     */
    public static MaxPacketSizeCmpMessage decodeFromByteArray(byte[] aData)
        throws RemoteErrorException
    {
        MaxPacketSizeCmpMessage maxPktSizeMsg = null;
        // The code check runs before the length check, so a wrong code is reported even when the
        // length is also wrong.
        if ((aData.length > 0) && (aData[0] != MESSAGE_CODE_MAX_PACKET_SIZE))
        {
            String msg =
                "Wrong PDU TYPE for message, expected " + MESSAGE_CODE_MAX_PACKET_SIZE
                        + ", got " + aData[0] + ".";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_055, "A2 protocol violation: " + msg);
            throw new RemoteErrorException(msg);
        }
        else if (aData.length == 1)
        {
            maxPktSizeMsg = new MaxPacketSizeCmpMessage();
        }
        else if (aData.length == 3)
        {
            byte[] maxSizeByteArr = new byte[2];
            // Bytes 1 and 2 hold the size; byte 0 is the message code that was already checked.
            System.arraycopy(aData, 1, maxSizeByteArr, 0, 2);
            short maxSize = ByteUtils.bytesToShort(maxSizeByteArr, true);
            maxPktSizeMsg = new MaxPacketSizeCmpMessage(maxSize);
        }
        else
        {
            String msg =
                "Wrong message length, unable to decode, got " + aData.length
                    + ", expected 1 or 3.";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_056, "A2 protocol violation: " + msg);
            throw new RemoteErrorException(msg);
        }

        return maxPktSizeMsg;
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.device.io.a2.protocol.command.Message#toString()
     */
    @Override
    public String toString()
    {
        // For a request this prints the default size of 0.
        return "Max packet size (CMP), max packet size: " + aMaxPacketSize;
    }
}
