/*
 * Models the CMP ping message, which carries nothing but its message code. The constructor hands
 * code 0x02 to CMPMessage, and getData adds no bytes. decodeFromByteArray rebuilds a ping only
 * when the array is exactly that single code byte; any other input is logged as a protocol
 * violation and rejected with RemoteErrorException.
 */
package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

/**
 * This class implements the "Ping" Control Message Protocol (CMP) message.
 *
 */
class PingCmpMessage extends CMPMessage
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    protected static final byte MESSAGE_CODE_PING = 0x02;

    /**
     * Constructor.
     */
    public PingCmpMessage()
    {
        super(MESSAGE_CODE_PING);
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.device.io.a2.protocol.communication.CMPMessage#getData()
     */
    @Override
    byte[] getData()
    {
        // A ping has no body, so its data part is an empty array.
        return new byte[0];
    }

    protected static PingCmpMessage decodeFromByteArray(byte[] aData) throws RemoteErrorException
    {
        // Length is checked before aData[0] is read, so an empty array fails here with EC_F7_057
        // instead of with an index exception.
        if (aData.length != 1)
        {
            String msg =
                "Wrong message length, unable to decode, got " + aData.length + ", expected 1.";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_057, "A2 protocol violation: " + msg);
            throw new RemoteErrorException(msg);
        }

        // A one-byte array holding any other code, such as 0x03, is rejected with EC_F7_058.
        if (aData[0] != MESSAGE_CODE_PING)
        {
            String msg =
                "Wrong PDU TYPE for message, expected " + MESSAGE_CODE_PING + ", got " + aData[0]
                    + ".";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_058, "A2 protocol violation: " + msg);
            throw new RemoteErrorException(msg);
        }

        return new PingCmpMessage();
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.device.io.a2.protocol.command.Message#toString()
     */
    @Override
    public String toString()
    {
        return "Ping (CMP)";
    }
}
