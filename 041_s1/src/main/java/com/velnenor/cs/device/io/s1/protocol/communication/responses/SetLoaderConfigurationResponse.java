package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.velnenor.cs.device.io.generic.protocol.ProtocolException;

/**
 * Represents the result of a S1 SetLoaderConfiguration command.
 */
public class SetLoaderConfigurationResponse extends EmptyPayloadResponse {

    /**
     * SetLoaderConfigurationResponse constructor.
     */
    public SetLoaderConfigurationResponse() {
        // 25 is the code passed to S1Response for this response type and is repeated in hashCode.
        super(COMMAND_CODE_SET_LOADER_CONFIGURATION);
    }

    /**
     * Method for decoding a SetLoaderConfiguration response from an s1 command response.
     *
     * @param pResponseData byte[] containing the data to decode the response from.
     * @return SetLoaderConfigurationResponse
     * @throws ProtocolException If the rest of the command response contains unexpected data.
     */
    public static SetLoaderConfigurationResponse decodeFromStream(final byte[] pResponseData)
            throws ProtocolException {

        // Rejects any payload bytes with ProtocolException; null and empty data pass.
        checkThatPayloadIsEmpty(pResponseData);
        return new SetLoaderConfigurationResponse();
    }

    @Override
    public boolean equals(final Object pObject) {
        // No stored data, so equality depends on type only.
        return pObject instanceof SetLoaderConfigurationResponse;
    }

    @Override
    public int hashCode() {
        return 25;
    }
}
