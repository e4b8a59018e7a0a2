package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.AuthenticationRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.AuthenticationResponse;

/**
 * Calls the authentication server and gets the challenge for
 * authenticating the client.
 *
 */
public class AuthenticateCall extends ServerCall_ServiceClient {
    private byte[] aCID;
    private long aTemporarySessionId;
    private byte[] aServerChallenge;

    /**
     * Instantiates a new authenticate call.
     *
     * @param aCID
     *            the global hardware id
     * @param temporarySessionId
     *            a id that's generated at runtime and which is only active as a
     *            "session"
     */
    public AuthenticateCall(byte[] aCID, long temporarySessionId) {
        this.aCID = aCID;
        this.aTemporarySessionId = temporarySessionId;
    }

    @Override
    public ClientRequest getRequest() {
        // Builds a fresh request on every call from the CID and session id stored by the
        // constructor, so repeated sends carry the same values.
        return new AuthenticationRequest(aCID, aTemporarySessionId);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        // Any other response type goes to handleWrongResponse, and its string result becomes this
        // call's error; null means success.
        if (response instanceof AuthenticationResponse) {
            AuthenticationResponse aResponse = (AuthenticationResponse)response;
            aServerChallenge = aResponse.getChallenge();
            return null;
        }

        return handleWrongResponse(response);
    }

    /**
     * Gets the server challenge.
     *
     * @return the challenge from the server
     */
    public byte[] getServerChallenge() {
        // Stays null until a matching AuthenticationResponse has been handled, so callers must
        // check handleResponse's outcome first.
        return aServerChallenge;
    }
}
