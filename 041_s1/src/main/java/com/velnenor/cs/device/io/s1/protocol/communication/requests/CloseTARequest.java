/*
 * Close TA request with an empty payload, inherited from EmptyPayloadRequest.
 */
package com.velnenor.cs.device.io.s1.protocol.communication.requests;

/**
 * Represents the Close TA protocol command.
 *
 *
 */
public class CloseTARequest extends EmptyPayloadRequest
{
    /**
     * Constructs a closeTARequest.
     */
    public CloseTARequest()
    {
        super(COMMAND_CODE_CLOSE_TA);
    }

    @Override
    public boolean equals(Object pObject)
    {
        // There is no field to compare, so any two instances are equal and all hash to 0x0A.
        return (pObject instanceof CloseTARequest);
    }

    @Override
    public int hashCode()
    {
        return 0x0A;
    }
}
