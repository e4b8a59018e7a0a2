package com.velnenor.cs.device.io.s1.protocol.communication.requests;

import com.velnenor.cs.device.io.s1.protocol.communication.S1Request;

import java.util.Arrays;

/**
 * Represents an authentication request from the S1 protocol.
 *
 *
 */
public class AuthenticateRequest extends S1Request
{
    private byte[] aRequestData;

    /**
     * Consructs a new request object.
     *
     * @param pRequestData The request data in byte array. May be null in which case the
     * payload will be an empty byte array.
     */
    public AuthenticateRequest(byte[] pRequestData)
    {
        super(COMMAND_CODE_AUTHENTICATE);

        // A null argument is replaced by an empty array, so the payload and getRequestData never
        // return null and equals compares it as zero bytes.
        aRequestData = (pRequestData != null) ? pRequestData : new byte[0];
    }

    @Override
    public byte[] getPayload()
    {
        // The caller's array is returned as given, so changing it afterwards changes the payload
        // that is sent.
        return aRequestData;
    }

    /**
     * Returns the request data.
     *
     * @return The request data.
     */
    public byte[] getRequestData()
    {
        return aRequestData;
    }

    @Override
    public boolean equals(Object pObject)
    {
        if (pObject instanceof AuthenticateRequest)
        {
            return Arrays.equals(((AuthenticateRequest)pObject).getRequestData(), this.aRequestData);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Constant hash consistent with equals, since equal requests always share the command
        // code.
        return 0x11;
    }
}
