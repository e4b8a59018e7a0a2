package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.velnenor.cs.device.io.generic.protocol.ProtocolException;

/**
 * Represents the result of a S1 FormatTA command.
 */
public class FormatTAResponse extends EmptyPayloadResponse {

    /**
     * FormatTAResponse constructor.
     */
    public FormatTAResponse() {

        // 11 is the code passed to S1Response for this response type and is repeated in hashCode.
        super(COMMAND_CODE_FORMAT_TA);
    }

    /**
     * Method for decoding a format TA response from an s1 command response.
     *
     * @param pResponseData byte[] containing the data to decode the response from.
     * @return FormatTAResponse
     * @throws ProtocolException If the rest of the command response contains unexpected data.
     */
    public static FormatTAResponse decodeFromStream(final byte[] pResponseData)
            throws ProtocolException {

        // Throws ProtocolException on any payload bytes; null and empty pass.
        checkThatPayloadIsEmpty(pResponseData);
        return new FormatTAResponse();
    }

    @Override
    public boolean equals(final Object pObject) {

        // Equality depends only on the type, as no data is held.
        return pObject instanceof FormatTAResponse;
    }

    @Override
    public int hashCode() {

        return 11;
    }
}
