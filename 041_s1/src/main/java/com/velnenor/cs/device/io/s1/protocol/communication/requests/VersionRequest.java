/*
 * Version request with an empty payload, inherited from EmptyPayloadRequest.
 */
package com.velnenor.cs.device.io.s1.protocol.communication.requests;

/**
 * Represents a Version request.
 *
 *
 */
public class VersionRequest extends EmptyPayloadRequest
{
    /**
     * Constructs an VersionRequest object.
     */
    public VersionRequest()
    {
        super(COMMAND_CODE_VERSION);
    }

    @Override
    public boolean equals(Object pObject)
    {
        // Equality is by type alone, and the hash is the command code, so all instances hash
        // alike.
        return (pObject instanceof VersionRequest);
    }

    @Override
    public int hashCode()
    {
        return getCode();
    }
}
