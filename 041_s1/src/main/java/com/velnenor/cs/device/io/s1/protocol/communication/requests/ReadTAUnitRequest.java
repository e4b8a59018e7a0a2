package com.velnenor.cs.device.io.s1.protocol.communication.requests;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.s1.protocol.communication.S1Request;
import com.velnenor.cs.device.io.s1.protocol.logging.S1ProtocolErrorCodes;
import com.velnenor.cs.generic.bytes.ByteUtils;

/**
 * Represents the Read TA Unit protocol command.
 *
 *
 */
public class ReadTAUnitRequest extends S1Request
{
    private static LoggerInterface S_LOGGER = LoggingHandler.createLogger();

    /**
     * The maximum unit value.
     */
    private static final long UNIT_MAX_VALUE = 0xFFFFFFFFL;

    private long aUnit;

    /**
     * Constructs a ReadTAUnitRequest.
     *
     * @param pUnit The unit to read.
     * @throws ProtocolException if the unit is out of range.
     */
    public ReadTAUnitRequest(long pUnit) throws ProtocolException
    {
        super(COMMAND_CODE_READ_TA_UNIT);

        // The unit must fit in an unsigned 32-bit value, 0 to 0xFFFFFFFF, because it is encoded in
        // 4 bytes. For example, 0x100000000 is rejected.
        if (pUnit >= 0 && pUnit <= UNIT_MAX_VALUE)
        {
            aUnit = pUnit;
        }
        else
        {
            String vMessage = "Unit out of range: " + pUnit;
            // The violation is logged before the exception is thrown, so it is recorded even if
            // the caller swallows the exception.
            S_LOGGER.warn(S1ProtocolErrorCodes.EC_F6_012, "S1 protocol violation: " + vMessage);
            throw new ProtocolException(vMessage);
        }
    }

    @Override
    public byte[] getPayload()
    {
        // This is the 4-byte encoding of the unit; the range check guarantees that no high bits
        // are lost.
        return ByteUtils.longToBytes(aUnit, 4, false);
    }

    /**
     * Gets the unit to read.
     *
     * @return The unit to read.
     */
    public long getUnit()
    {
        return aUnit;
    }

    @Override
    public boolean equals(Object pObject)
    {
        if (pObject instanceof ReadTAUnitRequest)
        {
            // Equality compares only the unit number.
            if (((ReadTAUnitRequest)pObject).getUnit() == aUnit)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Constant hash consistent with equals.
        return 0x0C;
    }
}
