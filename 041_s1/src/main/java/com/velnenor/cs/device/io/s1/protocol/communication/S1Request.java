/*
 * Base for outgoing S1 requests, which must supply their payload bytes.
 */
package com.velnenor.cs.device.io.s1.protocol.communication;

public abstract class S1Request extends S1Command
{
    protected S1Request(int pCode)
    {
        super(pCode, COMMAND_TYPE_REQUEST);
    }

    public abstract byte[] getPayload();
}
