package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

/**
 * Response to an {@link AuthenticationChallengeRequest}.
 */
public class AuthenticationChallengeResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The result of the authentication, 0 on success. */
    private final int aAuthenticationResult;

    /** The session id of the authenticated client. */
    private final byte[] aSessionId;

    /**
     * Creates the response.
     *
     * @param pAuthenticationResult the result of the authentication, 0 on success
     * @param pSessionId the session id of the authenticated client
     */
    public AuthenticationChallengeResponse(int pAuthenticationResult, byte[] pSessionId) {
        aAuthenticationResult = pAuthenticationResult;
        aSessionId = pSessionId;
    }

    /**
     * Gets the result of the authentication, 0 on success.
     *
     * @return the result of the authentication, 0 on success
     */
    public int getAuthenticationResult() {
        return aAuthenticationResult;
    }

    /**
     * Gets the session id of the authenticated client.
     *
     * @return the session id of the authenticated client
     */
    public byte[] getSessionId() {
        return aSessionId;
    }
}
