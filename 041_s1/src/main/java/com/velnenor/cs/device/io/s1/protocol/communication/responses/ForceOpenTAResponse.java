package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.velnenor.cs.device.io.generic.protocol.ProtocolException;

/**
 * Represents the result of a S1 ForceOpenTA command.
 */
public class ForceOpenTAResponse extends EmptyPayloadResponse {

    /**
     * ForceOpenTAResponse constructor.
     */
    public ForceOpenTAResponse() {

        // 8 is the code passed to S1Response for this response type and is repeated in hashCode.
        super(COMMAND_CODE_FORCE_OPEN_TA);
    }

    /**
     * Method for decoding a ForceOpenTA response from an s1 command response.
     *
     * @param pResponseData byte[] containing the data to decode the response from.
     * @return ForceOpenTAResponse
     * @throws ProtocolException If the rest of the command response contains unexpected data.
     */
    public static ForceOpenTAResponse decodeFromStream(final byte[] pResponseData)
            throws ProtocolException {

        // A payload with any bytes throws ProtocolException; null or empty is accepted.
        checkThatPayloadIsEmpty(pResponseData);
        return new ForceOpenTAResponse();
    }

    @Override
    public boolean equals(final Object pObject) {

        // All instances are equal because nothing is stored.
        return pObject instanceof ForceOpenTAResponse;
    }

    @Override
    public int hashCode() {

        return 8;
    }
}
