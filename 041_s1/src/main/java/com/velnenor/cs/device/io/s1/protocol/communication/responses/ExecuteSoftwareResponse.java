package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.velnenor.cs.device.io.generic.protocol.ProtocolException;

/**
 * Represents the result of a S1 ExecuteSoftware command.
 */
public class ExecuteSoftwareResponse extends EmptyPayloadResponse {

    /**
     * ExecuteSoftwareResponse constructor.
     */
    public ExecuteSoftwareResponse() {

        // 3 is the code passed to S1Response; hashCode returns it through getCode.
        super(COMMAND_CODE_EXECUTE_SOFTWARE);
    }

    /**
     * Method for decoding an ExecuteSoftware response from an s1 command response.
     *
     * @param pResponseData byte[] containing the data to decode the response from.
     * @return ExecuteSoftwareResponse
     * @throws ProtocolException If the rest of the command response contains unexpected data.
     */
    public static ExecuteSoftwareResponse decodeFromStream(final byte[] pResponseData)
            throws ProtocolException {

        // Rejects any payload bytes with ProtocolException; null and empty pass.
        checkThatPayloadIsEmpty(pResponseData);
        return new ExecuteSoftwareResponse();
    }

    @Override
    public boolean equals(final Object pObject) {

        // No data is held, so the type alone decides equality.
        return pObject instanceof ExecuteSoftwareResponse;
    }

    @Override
    public int hashCode() {

        return getCode();
    }
}
