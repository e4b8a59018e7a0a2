package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.velnenor.cs.device.io.s1.protocol.communication.S1Response;

import java.util.Arrays;

/**
 * Represents the result of a S1 bind to hardware command.
 */
public class BindToHwResponse extends S1Response {

    /** Bound data. */
    private byte[] aBoundData;

    /**
     * Constructor of the {@link BindToHwResponse}.
     *
     * @param pBoundData Bound data.
     */
    BindToHwResponse(final byte[] pBoundData) {

        // 16 is the code passed to S1Response for this response type and is also the hash value.
        super(COMMAND_CODE_BIND_TO_HW);

        // A null payload becomes an empty array, so getBoundData never returns null and equals
        // sees null and empty input as equal.
        aBoundData = pBoundData != null ? pBoundData : new byte[0];
    }

    /**
     * Decodes a {@link BindToHwResponse} from a S1 Loader response.
     *
     * @param pResponseData Bytes from the response
     * @return BindToHwResponse parsed from the response data.
     */
    public static BindToHwResponse decodeFromStream(final byte[] pResponseData) {

        return new BindToHwResponse(pResponseData);
    }

    /**
     * Gets the bound data.
     *
     * @return Bound data.
     */
    public byte[] getBoundData() {

        return aBoundData;
    }

    @Override
    public boolean equals(final Object pObject) {

        if (pObject instanceof BindToHwResponse) {

            // Compares the bound bytes by content; arrays of different lengths are never equal.
            return Arrays.equals(((BindToHwResponse) pObject).getBoundData(), aBoundData);
        }

        return false;
    }

    @Override
    public int hashCode() {

        // Constant hash, which is valid because equal instances always share the class.
        return 16;
    }
}
