package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.velnenor.cs.device.io.generic.protocol.ProtocolException;

/**
 * Represents the result of a s1 DataImage command.
 */
public class DataImageResponse extends EmptyPayloadResponse {

    /**
     * DataImageResponse constructor.
     */
    public DataImageResponse() {

        // 6 is the code passed to S1Response; hashCode returns it through getCode.
        super(COMMAND_CODE_DATA_IMAGE);
    }

    /**
     * Method for decoding a DataImage response from an s1 command response.
     *
     * @param pResponseData byte[] containing the data to decode the response from.
     * @return DataImageResponse
     * @throws ProtocolException If the rest of the command response contains unexpected data.
     */
    public static DataImageResponse decodeFromStream(final byte[] pResponseData)
            throws ProtocolException {

        // A non-empty payload is rejected with ProtocolException; null or empty passes.
        checkThatPayloadIsEmpty(pResponseData);
        return new DataImageResponse();
    }

    @Override
    public boolean equals(final Object pObject) {

        // Data-less response, so type alone decides equality.
        return pObject instanceof DataImageResponse;
    }

    @Override
    public int hashCode() {

        // Returns the code set in the constructor, the same for every instance.
        return getCode();
    }
}
