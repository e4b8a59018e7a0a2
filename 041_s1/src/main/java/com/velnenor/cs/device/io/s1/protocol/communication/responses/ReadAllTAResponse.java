package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.velnenor.cs.device.io.s1.protocol.communication.S1Response;

import java.util.Arrays;

/**
 * Represents the result of a S1 ReadAllTA command.
 */
public class ReadAllTAResponse extends S1Response {

    /** Bytes containing all the TA units. */
    private byte[] aTaUnits;

    /**
     * Constructs the ReadAllTAResponse.
     *
     * @param pTaUnits bytes containing all the TA units.
     */
    private ReadAllTAResponse(final byte[] pTaUnits) {

        // 18 is the code passed to S1Response for this response type.
        super(COMMAND_CODE_READ_ALL_TA);

        // Null is stored as given, unlike the byte responses that default to an empty array, so
        // getUnits may return null.
        aTaUnits = pTaUnits;
    }

    /**
     * Gets the bytes for the TA units.
     *
     * @return bytes containing all the TA units.
     */
    public byte[] getUnits() {

        return aTaUnits;
    }

    /**
     * Method for decoding a response to the readAllTA command from the loader.
     *
     * @param pResponseData byte[] containing the data to decode the response from.
     * @return a ReadAllTAResponse object with the response data.
     */
    public static ReadAllTAResponse decodeFromStream(final byte[] pResponseData) {

        return new ReadAllTAResponse(pResponseData);
    }

    @Override
    public boolean equals(final Object pObject) {

        if (pObject instanceof ReadAllTAResponse) {

            // Arrays.equals treats two null arrays as equal, and null as unequal to any array,
            // even an empty one.
            return Arrays.equals(aTaUnits, ((ReadAllTAResponse) pObject).getUnits());
        }

        return false;
    }

    @Override
    public int hashCode() {

        // The hash is the code alone and ignores the unit bytes, which keeps it consistent with
        // equals.
        return getCode();
    }
}
