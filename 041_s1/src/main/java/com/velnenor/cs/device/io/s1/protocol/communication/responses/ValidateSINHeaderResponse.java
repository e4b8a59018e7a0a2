package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.velnenor.cs.device.io.generic.protocol.ProtocolException;

/**
 * Command has succeeded successfully.
 * <p>
 * No data in the payload.
 */
public class ValidateSINHeaderResponse extends EmptyPayloadResponse {

    /**
     * ValidateSINHeaderResponse constructor.
     */
    public ValidateSINHeaderResponse() {

        // 5 is the code passed to S1Response; hashCode returns it through getCode.
        super(COMMAND_CODE_VALIDATE_SIN_HEADER);
    }

    /**
     * Method for decoding a validateSINHeaderResponse from an s1 command response.
     *
     * @param pResponseData byte[] containing the data to decode the response from.
     * @return ValidateSINHeaderResponse
     * @throws ProtocolException If the rest of the command response contains unexpected data.
     */
    public static ValidateSINHeaderResponse decodeFromStream(final byte[] pResponseData)
            throws ProtocolException {

        // Any byte in the payload throws ProtocolException before construction; null and empty
        // pass.
        checkThatPayloadIsEmpty(pResponseData);
        return new ValidateSINHeaderResponse();
    }

    @Override
    public boolean equals(final Object pObject) {

        // No data is held, so equality depends on type only.
        return pObject instanceof ValidateSINHeaderResponse;
    }

    @Override
    public int hashCode() {

        return getCode();
    }
}
