package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.velnenor.cs.device.io.generic.protocol.ProtocolException;

/**
 * Represents the result of a s1 OpenTA command.
 */
public class OpenTAResponse extends EmptyPayloadResponse {

    /**
     * OpenTAResponse constructor.
     */
    public OpenTAResponse() {

        // 9 is the code passed to S1Response for this response type and is repeated in hashCode.
        super(COMMAND_CODE_OPEN_TA);
    }

    /**
     * Method for decoding an response from an s1 open_ta response.
     *
     * @param pResponseData byte[] containing the data to decode the response from.
     * @return OpenTAResponse
     * @throws ProtocolException If the rest of the command response contains unexpected data.
     */
    public static OpenTAResponse decodeFromStream(final byte[] pResponseData)
            throws ProtocolException {

        // Any payload byte throws ProtocolException; null or empty input passes.
        checkThatPayloadIsEmpty(pResponseData);
        return new OpenTAResponse();
    }

    @Override
    public boolean equals(final Object pObject) {

        // Data-less, so all instances compare equal.
        return pObject instanceof OpenTAResponse;
    }

    @Override
    public int hashCode() {

        return 9;
    }
}
