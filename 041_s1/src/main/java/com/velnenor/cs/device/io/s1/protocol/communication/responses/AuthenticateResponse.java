package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.velnenor.cs.device.io.s1.protocol.communication.S1Response;

import java.util.Arrays;

/**
 * Authenticate info response towards the s1 loader.
 */
public class AuthenticateResponse extends S1Response {

    /** byte[] containing the response data for later processing. */
    private byte[] aResponseData;

    /**
     * Constructs an authenticate info response from the given response data.
     *
     * @param pResponseData the response data.
     */
    AuthenticateResponse(final byte[] pResponseData) {

        // 17 is the code passed to S1Response for this response type, and hashCode returns the
        // same constant.
        super(COMMAND_CODE_AUTHENTICATE);

        // A null payload is stored as an empty array, so getResponseData never returns null and
        // equals treats null and empty data as equal.
        aResponseData = pResponseData != null ? pResponseData : new byte[0];
    }

    /**
     * Method for decoding an s1 authenticate info response from a byte stream.
     *
     * @param pResponseData byte[] containing the data to decode the response from.
     * @return AuthenticateResponse
     */
    public static AuthenticateResponse decodeFromStream(final byte[] pResponseData) {
        return new AuthenticateResponse(pResponseData);
    }

    public byte[] getResponseData() {
        return aResponseData;
    }

    @Override
    public boolean equals(final Object pObject) {

        if (pObject instanceof AuthenticateResponse) {

            // Equality compares the payload bytes, while hashCode ignores them; equal objects
            // still share the constant hash.
            return Arrays.equals(((AuthenticateResponse) pObject).getResponseData(), aResponseData);
        }

        return false;
    }

    @Override
    public int hashCode() {

        // Every instance hashes to 17, which stays consistent with equals because equals only adds
        // a byte comparison.
        return 17;
    }
}
