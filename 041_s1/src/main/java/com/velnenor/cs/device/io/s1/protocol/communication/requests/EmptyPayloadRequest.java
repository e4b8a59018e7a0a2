package com.velnenor.cs.device.io.s1.protocol.communication.requests;

import com.velnenor.cs.device.io.s1.protocol.communication.S1Request;

/**
 * Represents a protocol request that has no payload.
 *
 *
 */
abstract class EmptyPayloadRequest extends S1Request
{
    /**
     * Constructs a new request object.
     *
     * @param pCode The command code of the command.
     */
    protected EmptyPayloadRequest(int pCode)
    {
        // The command code is forwarded unchanged; subclasses pass their own fixed code.
        super(pCode);
    }

    @Override
    public byte[] getPayload()
    {
        // A new zero-length array is returned on each call, so callers cannot share or alter a
        // payload.
        return new byte[0];
    }
}
