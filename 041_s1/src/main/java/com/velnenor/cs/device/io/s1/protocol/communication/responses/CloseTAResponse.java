package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.velnenor.cs.device.io.generic.protocol.ProtocolException;

/**
 * Represents the result of a S1 command CloseTA.
 */
public class CloseTAResponse extends EmptyPayloadResponse {

    /**
     * CloseTAResponse constructor.
     */
    public CloseTAResponse() {

        // 10 is the code passed to S1Response for this response type and is repeated in hashCode.
        super(COMMAND_CODE_CLOSE_TA);
    }

    /**
     * Method for decoding a close TA response from an s1 command response.
     *
     * @param pResponseData byte[] containing the data to decode the response from.
     * @return CloseTAResponse
     * @throws ProtocolException If the rest of the command response contains unexpected data.
     */
    public static CloseTAResponse decodeFromStream(final byte[] pResponseData)
            throws ProtocolException {

        // Throws ProtocolException if any payload bytes are present; null or empty data passes.
        checkThatPayloadIsEmpty(pResponseData);
        return new CloseTAResponse();
    }

    @Override
    public boolean equals(final Object pObject) {

        // The class holds no data, so any two instances are equal.
        return pObject instanceof CloseTAResponse;
    }

    @Override
    public int hashCode() {

        return 10;
    }
}
