package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;

/**
 * First step of the client authentication: sends the client id and asks for a challenge.
 */
public class AuthenticationRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The public id of the client (from its virtual service card). */
    private final byte[] aClientId;

    /** The temporary session id given at user login. */
    private final long aTemporarySessionId;

    /**
     * Creates the request.
     *
     * @param pClientId the public id of the client (from its virtual service card)
     * @param pTemporarySessionId the temporary session id given at user login
     */
    public AuthenticationRequest(byte[] pClientId, long pTemporarySessionId) {
        aClientId = pClientId;
        aTemporarySessionId = pTemporarySessionId;
    }

    /**
     * Gets the public id of the client (from its virtual service card).
     *
     * @return the public id of the client (from its virtual service card)
     */
    public byte[] getClientId() {
        return aClientId;
    }

    /**
     * Gets the temporary session id given at user login.
     *
     * @return the temporary session id given at user login
     */
    public long getTemporarySessionId() {
        return aTemporarySessionId;
    }
}
