package com.velnenor.cs.device.io.s1.protocol.communication.requests;

import com.velnenor.cs.device.io.s1.protocol.communication.S1Request;

import java.util.Arrays;

/**
 * Represents a ValidateSINHeader request.
 *
 *
 */
public class ValidateSINHeaderRequest extends S1Request
{
    private byte[] aSinHeader;

    /**
     * Constructs a ValidateSINHeaderRequest.
     * @param pSinHeader The header to validate.
     */
    public ValidateSINHeaderRequest(byte[] pSinHeader)
    {
        super(COMMAND_CODE_VALIDATE_SIN_HEADER);

        // A null header is kept as given, so getPayload can return null, unlike
        // AuthenticateRequest, which replaces null with an empty array.
        aSinHeader = pSinHeader;
    }

    /**
     * Returns the SIN header data specified in this request.
     *
     * @return The SIN header data byte array.
     */
    public byte[] getSinHeader()
    {
        return aSinHeader;
    }

    @Override
    public byte[] getPayload()
    {
        return aSinHeader;
    }

    @Override
    public boolean equals(Object pObject)
    {
        if (pObject instanceof ValidateSINHeaderRequest)
        {
            // Arrays.equals makes two null headers equal.
            return Arrays.equals(((ValidateSINHeaderRequest)pObject).getSinHeader(), aSinHeader);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        return getCode();
    }
}
