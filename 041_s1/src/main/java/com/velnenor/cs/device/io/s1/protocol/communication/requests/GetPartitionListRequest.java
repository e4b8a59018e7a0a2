/*
 * Get Partition List request whose payload is a single byte taken from the MID given at
 * construction.
 */
package com.velnenor.cs.device.io.s1.protocol.communication.requests;

import com.velnenor.cs.device.io.s1.protocol.communication.S1Request;

/**
 * Represents the Get Partition List protocol request.
 *
 */
public class GetPartitionListRequest extends S1Request
{
    private int aMID;

    /**
     * Constructs a GetPartitionListRequest.
     * @param pMID The MID
     */
    public GetPartitionListRequest(int pMID)
    {
        super(COMMAND_CODE_GET_PARTITION_LIST);
        aMID = pMID;
    }

    @Override
    public boolean equals(Object pObject)
    {
        if (pObject instanceof GetPartitionListRequest)
        {
            return true;
        }
        return false;
    }

    @Override
    public byte[] getPayload()
    {
        // The cast keeps only the low 8 bits. For example, a MID of 0x105 is sent as 0x05.
        return new byte[]{(byte)aMID};
    }

    @Override
    public int hashCode()
    {
        // The hash is a constant, so every instance hashes alike.
        return 0x15;
    }
}
