/*
 * Models the PROTROM result PDU, which reports the success or failure of a command as one byte
 * after the PDU type 0x04. getData maps the aSuccess flag to 0x00 or 0x01, and
 * ProtromMessage.toByteArray prepends the type. decodeFromByteArray reverses this: it accepts only
 * two-byte arrays with that type and one of those two values. Every other input is logged under
 * its own error code and rejected with RemoteErrorException.
 */
package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

/**
 * This class implements the "Result PDU" PROTROM message, which is used to indicate success or
 * failure of a command.
 *
 */
public class ResultPduProtromMessage extends ProtromMessage
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The value specifying that this message is of type "Result PDU".
     */
    protected static final byte PDU_TYPE_RESULT_PDU = 0x04;

    /**
     * Wire values of the result byte; getData writes one of them, and decodeFromByteArray accepts
     * only these two.
     */
    private static final byte RESULT_VALUE_SUCCESS = 0x00;

    private static final byte RESULT_VALUE_FAILURE = 0x01;

    private boolean aSuccess;

    /**
     * Constructor
     *
     * @param aSuccess
     *            true for success, false for failure
     */
    public ResultPduProtromMessage(boolean aSuccess)
    {
        super(PDU_TYPE_RESULT_PDU);

        this.aSuccess = aSuccess;
    }

    /**
     * Getter
     *
     * @return true for success, false for failure
     */
    public boolean isSuccess()
    {
        return aSuccess;
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.device.io.a2.protocol.communication.ProtromMessage#getData()
     */
    @Override
    byte[] getData()
    {
        // For a successful result this builds {0x00}, which toByteArray turns into {0x04, 0x00}.
        byte[] resultValue = new byte[1];
        if (aSuccess == true)
        {
            resultValue[0] = RESULT_VALUE_SUCCESS;
        }
        else
        {
            resultValue[0] = RESULT_VALUE_FAILURE;
        }

        return resultValue;
    }

    public static ResultPduProtromMessage decodeFromByteArray(byte[] aData)
            throws RemoteErrorException
    {
        // The array must hold exactly the type and the result byte. This check runs first, so the
        // later reads of aData[0] and aData[1] stay in bounds.
        if (aData.length != 2)
        {
            String msg =
                "Wrong length of PROTROM message, was " + aData.length + ", expected 2.";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_099, "A2 protocol violation: " + msg);
            throw new RemoteErrorException(msg);
        }

        if (aData[0] != PDU_TYPE_RESULT_PDU)
        {
            String msg =
                "Wrong PDU type of PROTROM message, was " + aData[0] + ", expected "
                    + PDU_TYPE_RESULT_PDU;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_09A, "A2 protocol violation: " + msg);
            throw new RemoteErrorException(msg);
        }

        byte result = aData[1];
        ResultPduProtromMessage rpptMessage;
        // Tracing {0x04, 0x01}: the length and type checks pass, result is 0x01, and a failure
        // message is built.
        if (result == RESULT_VALUE_SUCCESS)
        {
            rpptMessage = new ResultPduProtromMessage(true);
        }
        else if (result == RESULT_VALUE_FAILURE)
        {
            rpptMessage = new ResultPduProtromMessage(false);
        }
        else
        {
            // A result byte such as 0x02 lands here with EC_F7_09B. The value is shown in signed
            // decimal, so 0xFF prints as -1.
            String msg =
                "Unexpected result value, got " + result + ", expected 0x00 or 0x01.";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_09B, "A2 protocol violation: " + msg);
            throw new RemoteErrorException(msg);
        }

        return rpptMessage;
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.device.io.a2.protocol.command.Message#toString()
     */
    @Override
    public String toString()
    {
        return "Result PDU (PROTROM) indicating "
            + (aSuccess ? "success" : "failure");
    }
}
