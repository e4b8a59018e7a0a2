package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.velnenor.cs.device.io.generic.protocol.ProtocolException;

/**
 * Command has succeeded successfully.
 * <p>
 * No data in the payload.
 */
public class ShutdownResponse extends EmptyPayloadResponse {

    /**
     * ShutdownResponse constructor.
     */
    public ShutdownResponse() {

        // 4 is the code passed to S1Response; hashCode returns it through getCode.
        super(COMMAND_CODE_SHUTDOWN);
    }

    /**
     * Method for decoding a shutdown response from an s1 command response.
     *
     * @param pResponseData byte[] containing the data to decode the response from.
     * @return ShutdownResponse
     * @throws ProtocolException If the rest of the command response contains unexpected data.
     */
    public static ShutdownResponse decodeFromStream(final byte[] pResponseData)
            throws ProtocolException {

        // Any payload data is a protocol violation and throws; null and empty are accepted.
        checkThatPayloadIsEmpty(pResponseData);
        return new ShutdownResponse();
    }

    @Override
    public boolean equals(final Object pObject) {

        // All instances are equal because nothing is stored.
        return pObject instanceof ShutdownResponse;
    }

    @Override
    public int hashCode() {

        return getCode();
    }
}
