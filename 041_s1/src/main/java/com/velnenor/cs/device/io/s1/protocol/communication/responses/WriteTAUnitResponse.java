package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.velnenor.cs.device.io.generic.protocol.ProtocolException;

/**
 * Response for {@link com.velnenor.cs.device.io.s1.protocol.communication.requests.WriteTAUnitRequest}.
 * Note, this response should be an empty response.
 * If there is any payload in the encoded response, an exception will be thrown.
 */
public class WriteTAUnitResponse extends EmptyPayloadResponse
{
    /**
     * Create a new <code>write_ta_unit</code> response.
     */
    public WriteTAUnitResponse()
    {
        super(COMMAND_CODE_WRITE_TA_UNIT);
    }

    /**
     * Will fully decode an empty payload into a {@link WriteTAUnitResponse}.
     *
     * @param pResponseData
     *            the encoded response data to verify if it is a proper empty response.
     * @return the fully decoded empty {@link WriteTAUnitResponse}.
     * @throws ProtocolException
     *             if the response is not empty.
     */
    public static WriteTAUnitResponse decodeFromStream(byte[] pResponseData) throws ProtocolException
    {
        // Throws ProtocolException if any payload is present, so a non-empty response never
        // becomes a WriteTAUnitResponse.
        checkThatPayloadIsEmpty(pResponseData);
        return new WriteTAUnitResponse();
    }

    @Override
    public boolean equals(Object pObject)
    {
        // All instances carry no data, so any two are equal.
        return pObject instanceof WriteTAUnitResponse;
    }

    @Override
    public int hashCode()
    {
        // 0xd is 13, the same response code passed to the superclass, so hashCode stays constant
        // and matches equals.
        return 0xd;
    }
}
