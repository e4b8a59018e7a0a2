package com.sonyericsson.cs.ma3.common.communication.common;

import java.io.Serializable;

/**
 * Authentication of a service client request: the session id the server gave the client when it
 * was authenticated.
 */
public class ServiceClientAuthentication implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The session id, <code>null</code> if the client has no session. */
    private final byte[] aSessionId;

    /**
     * Creates an authentication.
     *
     * @param pSessionId the session id, <code>null</code> if the client has no session
     */
    public ServiceClientAuthentication(byte[] pSessionId) {
        aSessionId = pSessionId;
    }

    /**
     * Gets the session id.
     *
     * @return the session id, <code>null</code> if the client has no session
     */
    public byte[] getSessionId() {
        return aSessionId;
    }
}
