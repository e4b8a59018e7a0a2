package com.velnenor.cs.device.io.s1.protocol.communication.requests;

/**
 * Represents an request Read All TA protocol command.
 *
 *
 */
public class ReadAllTARequest extends EmptyPayloadRequest
{
    /**
     * Constructs an ReadAllTARequest object.
     */
    public ReadAllTARequest()
    {
        super(COMMAND_CODE_READ_ALL_TA);
    }

    @Override
    public boolean equals(Object pObject)
    {
        // No payload, so all instances are equal.
        return (pObject instanceof ReadAllTARequest);
    }

    @Override
    public int hashCode()
    {
        // Matches the command code given to super.
        return 0x12;
    }
}
