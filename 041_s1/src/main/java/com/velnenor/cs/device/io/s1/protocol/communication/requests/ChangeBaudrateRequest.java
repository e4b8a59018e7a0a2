/*
 * Builds the Change Baudrate request. The constructor maps the requested baud rate through a fixed
 * table to a one-byte code, and getPayload sends that code. Equality goes by the requested rate.
 * The table is filled in the static block during class initialization, so it is complete before
 * any constructor reads it.
 */
package com.velnenor.cs.device.io.s1.protocol.communication.requests;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.s1.protocol.communication.S1Request;
import com.velnenor.cs.device.io.s1.protocol.logging.S1ProtocolErrorCodes;

import java.util.Hashtable;

/**
 * Represents the Change Baudrate protocol command.
 */
public class ChangeBaudrateRequest extends S1Request
{
    private static LoggerInterface S_LOGGER = LoggingHandler.createLogger();

    /**
     * Maps each supported rate to its wire code, from 9600 at 0x00 to 921600 at 0x07. Rates not
     * listed have no entry and get a null lookup.
     */
    private static final Hashtable<Integer, Integer> BAUDRATE_TO_REPRESENTATION_CONVERSION_TABLE =
            new Hashtable<Integer, Integer>();

    private int aBaudrate;
    private int aBaudrateRepresentation;

    static
    {
        BAUDRATE_TO_REPRESENTATION_CONVERSION_TABLE.put(9600, 0x00);
        BAUDRATE_TO_REPRESENTATION_CONVERSION_TABLE.put(19200, 0x01);
        BAUDRATE_TO_REPRESENTATION_CONVERSION_TABLE.put(38400, 0x02);
        BAUDRATE_TO_REPRESENTATION_CONVERSION_TABLE.put(57600, 0x03);
        BAUDRATE_TO_REPRESENTATION_CONVERSION_TABLE.put(115200, 0x04);
        BAUDRATE_TO_REPRESENTATION_CONVERSION_TABLE.put(230400, 0x05);
        BAUDRATE_TO_REPRESENTATION_CONVERSION_TABLE.put(460800, 0x06);
        BAUDRATE_TO_REPRESENTATION_CONVERSION_TABLE.put(921600, 0x07);
    }

    /**
     * Creates a new ChangeBaudrateRequest.
     *
     * @param pBaudrate The baudrate that communication should switch to.
     *
     */
    public ChangeBaudrateRequest(int pBaudrate)
    {
        super(COMMAND_CODE_CHANGE_BAUD_RATE);

        aBaudrate = pBaudrate;
        // The code is computed once here. For example, 115200 gives 0x04. An unsupported rate is
        // logged rather than thrown, and it leaves the code at 0.
        aBaudrateRepresentation = ChangeBaudrateRequest.getRepresentationForBaudrate(pBaudrate);
    }

    @Override
    public byte[] getPayload()
    {
        // The payload is always exactly one byte, holding the table code.
        return new byte[] {(byte)aBaudrateRepresentation};
    }

    /**
     * Gets the baudrate that is specified in this request.
     *
     * @return The baudrate that is specified in this request.
     */
    public int getBaudrate()
    {
        return aBaudrate;
    }

    @Override
    public boolean equals(Object pObject)
    {
        if (pObject instanceof ChangeBaudrateRequest)
        {
            ChangeBaudrateRequest vRequest = (ChangeBaudrateRequest)pObject;
            // Compares the requested rates, not the codes. Two unsupported rates that both fall
            // back to code 0 are still unequal unless the rates themselves match.
            if (this.aBaudrate == vRequest.getBaudrate())
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // The hash is a constant, so requests that are equal always hash alike.
        return 0x2;
    }

    private static int getRepresentationForBaudrate(int pBaudrate)
    {
        int vReturnValue = 0;

        Integer vBaudrateRepresentation = ChangeBaudrateRequest.BAUDRATE_TO_REPRESENTATION_CONVERSION_TABLE
                .get(pBaudrate);
        // A null lookup means the rate is not in the table. An error with code EC_F6_007 is
        // logged, and 0 is returned, which is the same byte as 9600.
        if (vBaudrateRepresentation == null)
        {
            String vMessage = "The specified baudrate (" + pBaudrate
                    + ") is not valid for the Change Baudrate command.";

            ChangeBaudrateRequest.S_LOGGER.error(S1ProtocolErrorCodes.EC_F6_007, "S1 protocol violation: "
                    + vMessage);
        }
        else
        {
            vReturnValue = vBaudrateRepresentation;
        }

        return vReturnValue;
    }
}
