package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.AuthenticationChallengeRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.AuthenticationChallengeResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Instantiates an AutheticateChallengeCall. This call sends the challenge
 * result to the service and receives the authentication result and the
 * session id to be used for following calls.
 *
 */
public class AuthenticateChallengeCall extends ServerCall_ServiceClient {
    private byte[] aCID;
    private byte[] aChallengeResult;
    private int aAuthenticationResult;
    private byte[] aSessionId;
    private final String aSemcId;

    /**
     * Instantiates a new authenticate challenge call.
     *
     * @param aCID
     *            the global hardware id
     * @param aChallengeResult
     *            the result of the challenge
     */
    public AuthenticateChallengeCall(byte[] aCID, byte[] aChallengeResult) {
        // Delegates with a null SEMC id, which getRequest still puts into the parameter map under
        // "SEMC_ID".
        this(aCID, aChallengeResult, null);
    }

    /**
     * Instantiates a new authenticate challenge call.
     *
     * @param aCID
     *            the global hardware id
     * @param aChallengeResult
     *            the result of the challenge
     * @param aSemcId
     *            Semc id
     */
    public AuthenticateChallengeCall(byte[] aCID, byte[] aChallengeResult, String aSemcId) {
        this.aCID = aCID;
        this.aChallengeResult = aChallengeResult;
        this.aSemcId = aSemcId;
    }

    @Override
    public ClientRequest getRequest() {
        // A new map is built per request; the key "SEMC_ID" is always present, even when its value
        // is null from the two-argument constructor.
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("SEMC_ID", aSemcId);
        return new AuthenticationChallengeRequest(aCID, aChallengeResult, parameters);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof AuthenticationChallengeResponse) {
            AuthenticationChallengeResponse aResponse = (AuthenticationChallengeResponse)response;
            // Result and session id are copied only from an AuthenticationChallengeResponse; on
            // any other response they keep their defaults, 0 and null.
            aAuthenticationResult = aResponse.getAuthenticationResult();
            aSessionId = aResponse.getSessionId();
            return null;
        }

        return handleWrongResponse(response);
    }

    /**
     * Gets the authentication result.
     *
     * @return the authentication result
     */
    public int getAuthenticationResult() {
        // Returns 0 until a matching response has been handled, so 0 cannot be told apart from an
        // unset result here.
        return aAuthenticationResult;
    }

    /**
     * Gets the session id.
     *
     * @return byte array with the new session id
     */
    public byte[] getSessionId() {
        // Null until a matching response arrives; later calls are meant to use this session id.
        return aSessionId;
    }
}
