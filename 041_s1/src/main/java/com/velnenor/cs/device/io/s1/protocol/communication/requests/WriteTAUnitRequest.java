package com.velnenor.cs.device.io.s1.protocol.communication.requests;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.s1.protocol.communication.S1Request;
import com.velnenor.cs.device.io.s1.protocol.logging.S1ProtocolErrorCodes;
import com.velnenor.cs.generic.array.ArrayUtils;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.util.Arrays;

/**
 * Represents the Write TA Unit protocol command.
 *
 *
 */
public class WriteTAUnitRequest extends S1Request
{
    private static LoggerInterface S_LOGGER = LoggingHandler.createLogger();

    private long aUnit;
    private byte[] aUnitData;

    /**
     * The maximum unit value.
     */
    private static final long UNIT_MAX_VALUE = 0xFFFFFFFFL;

    /**
     * Constructs a WriteTAUnitRequest.
     *
     * @param pUnit The unit to write.
     * @param pUnitData The data contained in the unit.
     * @throws ProtocolException if the unit is out of range.
     */
    public WriteTAUnitRequest(long pUnit, byte[] pUnitData) throws ProtocolException
    {
        super(COMMAND_CODE_WRITE_TA_UNIT);

        // The unit must fit in 4 unsigned bytes, from 0 to 0xFFFFFFFF. Data is stored only when
        // this check passes.
        if (pUnit >= 0 && pUnit <= UNIT_MAX_VALUE)
        {
            aUnit = pUnit;
            // The data is neither copied nor checked for null. A null array makes getPayload and
            // getUnitDataSize throw NullPointerException.
            aUnitData = pUnitData;
        }
        else
        {
            String vMessage = "Unit out of range: " + pUnit;
            S_LOGGER.warn(S1ProtocolErrorCodes.EC_F6_013, "S1 protocol violation: " + vMessage);
            throw new ProtocolException(vMessage);
        }
    }

    /**
     * Returns the unit index, the data length and the unit data as one byte array.
     *
     * @return The payload of this request.
     */
    @Override
    public byte[] getPayload()
    {
        // The layout is unit (4 bytes), data length (4 bytes), then the data. For example, unit 5
        // with 3 data bytes gives an 11-byte payload whose length field is 3.
        byte[] vUnitBytes = ByteUtils.longToBytes(aUnit, 4, false);
        byte[] vLengthBytes = ByteUtils.longToBytes(aUnitData.length, 4, false);
        return ArrayUtils.concatenateByteArrays(ArrayUtils.concatenateByteArrays(vUnitBytes, vLengthBytes), aUnitData);
    }

    /**
     * Returns the unit index as a long.
     *
     * @return The unit index as a long.
     */
    public long getUnit()
    {
        return aUnit;
    }

    /**
     * Returns the unit data size as an int.
     *
     * @return The unit data size.
     */
    public int getUnitDataSize()
    {
        return aUnitData.length;
    }

    /**
     * Returns the unit data in a byte array.
     *
     * @return The unit data.
     */
    public byte[] getUnitData()
    {
        return aUnitData;
    }

    @Override
    public boolean equals(Object pObject)
    {
        if (pObject instanceof WriteTAUnitRequest)
        {
            // Both the unit number and the data contents must match for two requests to be equal.
            if (((WriteTAUnitRequest)pObject).getUnit() == aUnit
                    && (Arrays.equals(((WriteTAUnitRequest)pObject).getUnitData(), aUnitData)))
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
        return 0x0D;
    }

}
