package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

/**
 * Response to an {@link AuthenticationRequest}.
 */
public class AuthenticationResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The challenge of the server. */
    private final byte[] aChallenge;

    /**
     * Creates the response.
     *
     * @param pChallenge the challenge of the server
     */
    public AuthenticationResponse(byte[] pChallenge) {
        aChallenge = pChallenge;
    }

    /**
     * Gets the challenge of the server.
     *
     * @return the challenge of the server
     */
    public byte[] getChallenge() {
        return aChallenge;
    }
}
