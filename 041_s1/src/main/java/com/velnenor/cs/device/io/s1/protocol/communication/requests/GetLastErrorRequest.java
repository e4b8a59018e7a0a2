package com.velnenor.cs.device.io.s1.protocol.communication.requests;

/**
 * Represents the Get Last Error request.
 *
 *
 */
public class GetLastErrorRequest extends EmptyPayloadRequest
{
    /**
     * Timeout value for the GetLastError command.
     */
    public final static int GET_LAST_ERROR_REQUEST_TIMEOUT = 60000;

    /**
     * Consructs a new request object.
     */
    public GetLastErrorRequest()
    {
        super(COMMAND_CODE_GET_LAST_ERROR);
    }

    @Override
    public boolean equals(Object pObject)
    {
        return (pObject instanceof GetLastErrorRequest);
    }

    @Override
    public int hashCode()
    {
        // Hashes on the command code 0x07 so it agrees with equals, which accepts any instance.
        return getCode();
    }
}
