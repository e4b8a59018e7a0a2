package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.velnenor.cs.device.io.s1.protocol.communication.S1Response;

import java.util.Arrays;

/**
 * Represents the result of a S1 ReadTAUnit command.
 */
public class ReadTAUnitResponse extends S1Response {

    /** Data gotten from a readTAUnit command. */
    // Not restricted in size
    private byte[] aUnitData;

    /**
     * Constructs a ReadTAUnitResponse.
     *
     * @param pUnitData The read TA unit data.
     */
    ReadTAUnitResponse(final byte[] pUnitData) {

        // 12 is the code passed to S1Response and is also the hash value.
        super(COMMAND_CODE_READ_TA_UNIT);

        // Stored without a null check, so getUnitData can return null.
        aUnitData = pUnitData;
    }

    /**
     * Method for decoding a readTAUnitResponse from a byte stream response.
     *
     * @param pResponseData byte[] containing the data to decode the response from.
     * @return ReadTAUnitResponse
     */
    public static ReadTAUnitResponse decodeFromStream(final byte[] pResponseData) {

        return new ReadTAUnitResponse(pResponseData);
    }

    /**
     * Getter for the bytes from reading the ta unit.
     *
     * @return the read TA unit data
     */
    public byte[] getUnitData() {

        return aUnitData;
    }

    @Override
    public boolean equals(final Object pObject) {

        if (pObject instanceof ReadTAUnitResponse) {

            // Both null compares equal; null against an empty array does not.
            return Arrays.equals(aUnitData, ((ReadTAUnitResponse) pObject).getUnitData());
        }

        return false;
    }

    @Override
    public int hashCode() {

        // Constant hash, which is consistent because equal instances share the class.
        return 12;
    }
}
