package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

/**
 * Response to a {@link UserLoginRequest}.
 */
public class UserLoginResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The challenge of the server. */
    private final byte[] aChallenge;

    /** The temporary session id. */
    private final long aTemporarySessionId;

    /**
     * Creates the response.
     *
     * @param pChallenge the challenge of the server
     * @param pTemporarySessionId the temporary session id
     */
    public UserLoginResponse(byte[] pChallenge, long pTemporarySessionId) {
        aChallenge = pChallenge;
        aTemporarySessionId = pTemporarySessionId;
    }

    /**
     * Gets the challenge of the server.
     *
     * @return the challenge of the server
     */
    public byte[] getChallenge() {
        return aChallenge;
    }

    /**
     * Gets the temporary session id.
     *
     * @return the temporary session id
     */
    public long getTemporarySessionId() {
        return aTemporarySessionId;
    }
}
