package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;

/**
 * Second step of the user login: sends the answer to the server challenge.
 */
public class UserLoginChallengeRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The temporary session id. */
    private final long aTemporarySessionId;

    /** The answer to the challenge of the server. */
    private final byte[] aChallengeResult;

    /**
     * Creates the request.
     *
     * @param pTemporarySessionId the temporary session id
     * @param pChallengeResult the answer to the challenge of the server
     */
    public UserLoginChallengeRequest(long pTemporarySessionId, byte[] pChallengeResult) {
        aTemporarySessionId = pTemporarySessionId;
        aChallengeResult = pChallengeResult;
    }

    /**
     * Gets the temporary session id.
     *
     * @return the temporary session id
     */
    public long getTemporarySessionId() {
        return aTemporarySessionId;
    }

    /**
     * Gets the answer to the challenge of the server.
     *
     * @return the answer to the challenge of the server
     */
    public byte[] getChallengeResult() {
        return aChallengeResult;
    }
}
