/*
 * Models the PROTROM ready-to-receive PDU, a message with no fields beyond its PDU type 0x05.
 * Encoding through ProtromMessage.toByteArray yields the single byte {0x05}. decodeFromByteArray
 * accepts exactly that array, so encoding and decoding round-trip. Anything else is logged and
 * rejected with RemoteErrorException.
 */
package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

/**
 * This class implements the "Ready to receive PDU" PROTROM message.
 *
 */
public class ReadyToReceivePduProtromMessage extends ProtromMessage
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The value specifying that this PROTROM message is of type "Ready to receive PDU".
     */
    protected static final byte PDU_TYPE_READY_TO_RECEIVE_PDU = 0x05;

    /**
     * Creates a new Ready To Receive PDU PROTROM message.
     *
     */
    public ReadyToReceivePduProtromMessage()
    {
        super(PDU_TYPE_READY_TO_RECEIVE_PDU);
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.device.io.a2.protocol.communication.ProtromMessage#getData()
     */
    @Override
    byte[] getData()
    {
        // There is no body, so toByteArray adds only the type byte and produces a one-byte
        // message.
        return new byte[0];
    }

    protected static ReadyToReceivePduProtromMessage decodeFromByteArray(byte[] aData)
            throws RemoteErrorException
    {
        // Checked before aData[0] so that an empty array is reported as a length error (EC_F7_09C)
        // rather than failing on the index read.
        if (aData.length != 1)
        {
            String msg =
                "Wrong length of PROTROM message, was " + aData.length + ", expected 1.";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_09C, "A2 protocol violation: " + msg);
            throw new RemoteErrorException(msg);
        }

        // A single byte of another value, such as {0x04}, fails here with EC_F7_09D.
        if (aData[0] != PDU_TYPE_READY_TO_RECEIVE_PDU)
        {
            String msg =
                "Wrong PDU type of PROTROM message, was " + aData[0] + ", expected "
                    + PDU_TYPE_READY_TO_RECEIVE_PDU;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_09D, "A2 protocol violation: " + msg);
            throw new RemoteErrorException(msg);
        }

        // The message holds no state, so a fresh instance is returned for each valid input.
        return new ReadyToReceivePduProtromMessage();
    }



    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.device.io.a2.protocol.command.Message#toString()
     */
    @Override
    public String toString()
    {
        return "Ready to receive PDU (PROTROM)";
    }
}
