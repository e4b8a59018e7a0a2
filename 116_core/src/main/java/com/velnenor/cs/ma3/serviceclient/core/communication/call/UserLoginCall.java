package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.UserLoginRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.UserLoginResponse;
import com.velnenor.cs.ma3.client.servercomm.ServerCall;

public class UserLoginCall extends ServerCall {
    private String aUserName;
    private byte[] aServerChallenge;
    private long aTemporarySessionId;

    /**
     * Create a new UserLoginCall object
     *
     * @param hashedName hashed username
     */
    public UserLoginCall(String hashedName) {
        aUserName = hashedName;
    }

    @Override
    public ClientRequest getRequest() {
        // Generate request
        return new UserLoginRequest(aUserName);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        // This is the first step of login: the challenge and temporary session id returned here
        // are passed on to UserLoginChallengeCall.
        if (response instanceof UserLoginResponse) {
            // Save result
            aServerChallenge = ((UserLoginResponse) response).getChallenge();
            aTemporarySessionId = ((UserLoginResponse) response).getTemporarySessionId();
        } else {
            // This class extends ServerCall directly, so the service client error mapping is not
            // used here.
            return handleWrongResponse(response);
        }
        return null;
    }

    /**
     * Get temporary session id from the response.
     *
     * @return temporary session id (used during login challenge)
     */
    public long getTemporarySessionId() {
        // Stays 0 until a UserLoginResponse has been handled.
        return aTemporarySessionId;
    }

    /**
     * Get the server challenge
     *
     * @return the challenge
     */
    public byte[] getServerChallenge() {
        return aServerChallenge;
    }
}
