package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;

/**
 * Asks for a new virtual service card.
 */
public class GetVSCRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The temporary session id given at user login. */
    private final long aTemporarySessionId;

    /**
     * Creates the request.
     *
     * @param pTemporarySessionId the temporary session id given at user login
     */
    public GetVSCRequest(long pTemporarySessionId) {
        aTemporarySessionId = pTemporarySessionId;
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
