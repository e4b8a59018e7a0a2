package com.velnenor.cs.device.io.s1.protocol.communication.requests;

import com.velnenor.cs.device.io.s1.protocol.communication.S1Request;

import java.util.Arrays;

/**
 * Represents the Bind to HW protocol command.
 *
 *
 */
public class BindToHwRequest extends S1Request
{
    private byte[] aUnboundData;

    /**
     * Constructs a bind to HW request.
     *
     * @param pUnboundData Unbound data. May be null in which case the
     * payload will be an empty byte array.
     */
    public BindToHwRequest(byte[] pUnboundData)
    {
        super(COMMAND_CODE_BIND_TO_HW);

        // A null argument becomes an empty array, so getPayload and getUnboundData never return
        // null.
        aUnboundData = (pUnboundData != null) ? pUnboundData : new byte[0];
    }

    @Override
    public byte[] getPayload()
    {
        // The array passed in is kept and returned without a copy; later changes to it alter the
        // payload.
        return aUnboundData;
    }

    /**
     * Returns the unbound data.
     *
     * @return The unbound data.
     */
    public byte[] getUnboundData()
    {
        return aUnboundData;
    }

    @Override
    public boolean equals(Object pObject)
    {
        if (pObject instanceof BindToHwRequest)
        {
            return Arrays.equals(((BindToHwRequest)pObject).getUnboundData(), this.aUnboundData);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Returns the command code, which is the same for every instance and so consistent with
        // equals.
        return 0x10;
    }
}
