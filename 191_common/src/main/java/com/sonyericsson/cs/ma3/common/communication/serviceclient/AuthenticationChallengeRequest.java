package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;

import java.util.Map;

/**
 * Second step of the client authentication: sends the answer to the server challenge.
 */
public class AuthenticationChallengeRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The public id of the client. */
    private final byte[] aClientId;

    /** The answer to the challenge of the server. */
    private final byte[] aChallengeResult;

    /** Extra parameters, e.g. SEMC_ID. */
    private final Map<String, String> aParameters;

    /**
     * Creates the request.
     *
     * @param pClientId the public id of the client
     * @param pChallengeResult the answer to the challenge of the server
     * @param pParameters extra parameters, e.g. SEMC_ID
     */
    public AuthenticationChallengeRequest(byte[] pClientId, byte[] pChallengeResult, Map<String, String> pParameters) {
        aClientId = pClientId;
        aChallengeResult = pChallengeResult;
        aParameters = pParameters;
    }

    /**
     * Gets the public id of the client.
     *
     * @return the public id of the client
     */
    public byte[] getClientId() {
        return aClientId;
    }

    /**
     * Gets the answer to the challenge of the server.
     *
     * @return the answer to the challenge of the server
     */
    public byte[] getChallengeResult() {
        return aChallengeResult;
    }

    /**
     * Gets extra parameters, e.g. SEMC_ID.
     *
     * @return extra parameters, e.g. SEMC_ID
     */
    public Map<String, String> getParameters() {
        return aParameters;
    }
}
