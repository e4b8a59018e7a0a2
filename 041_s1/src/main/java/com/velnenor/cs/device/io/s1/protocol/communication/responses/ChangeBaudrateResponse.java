package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.velnenor.cs.device.io.generic.protocol.ProtocolException;

/**
 * Represents the result of a S1 ChangeBaudrate command.
 */
public class ChangeBaudrateResponse extends EmptyPayloadResponse {

    /**
     * ChangeBaudrateResponse constructor.
     */
    public ChangeBaudrateResponse() {
        // 2 is the code passed to S1Response for this response type and is repeated in hashCode.
        super(COMMAND_CODE_CHANGE_BAUD_RATE);
    }

    /**
     * Method for decoding a ChangeBaudrateResponse from an s1 command response.
     *
     * @param pResponseData byte[] containing the data to decode the response from.
     * @return ChangeBaudrateResponse
     * @throws ProtocolException If the rest of the command response contains unexpected data.
     */
    public static ChangeBaudrateResponse decodeFromStream(final byte[] pResponseData)
            throws ProtocolException {

        // Any payload byte is a protocol violation and throws before an object is built; null and
        // empty input are both accepted.
        checkThatPayloadIsEmpty(pResponseData);

        return new ChangeBaudrateResponse();
    }

    @Override
    public boolean equals(final Object pObject) {

        // All instances are equal because the type carries no data.
        return pObject instanceof ChangeBaudrateResponse;
    }

    @Override
    public int hashCode() {

        return 2;
    }
}
