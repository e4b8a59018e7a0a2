package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.UserLoginChallengeRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.UserLoginChallengeResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataPermission;
import com.velnenor.cs.ma3.client.servercomm.ServerCall;

public class UserLoginChallengeCall extends ServerCall {
    private long aTemporarySessionId;
    private byte[] aChallengeResult;
    private long aUserId;
    private int aLoginResult;

    private DataPermission[] aUserPermissions;

    /**
     * Create a new UserLoginChallengeCall object
     *
     * @param temporarySessionId temporary session id (used earlier during login)
     * @param challengeResult the reply of the challenge
     */
    public UserLoginChallengeCall(long temporarySessionId, byte[] challengeResult) {
        // The session id must be the one returned by UserLoginCall for the same login attempt.
        aTemporarySessionId = temporarySessionId;
        aChallengeResult = challengeResult;
    }

    @Override
    public ClientRequest getRequest() {
        // Generate request
        return new UserLoginChallengeRequest(aTemporarySessionId, aChallengeResult);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof UserLoginChallengeResponse) {
            // Save result
            aLoginResult = ((UserLoginChallengeResponse) response).getLoginResult();
            aUserId = ((UserLoginChallengeResponse) response).getUserId();
            aUserPermissions = ((UserLoginChallengeResponse) response).getPermissions();
        } else {
            // Any other response type leaves the result, id and permissions at their defaults of 0
            // and null.
            return handleWrongResponse(response);
        }
        return null;
    }

    /**
     * Get the login result
     *
     * @return the login result
     * @see com.sonyericsson.cs.ma3.common.communication.serviceclient.UserLoginChallengeResponse
     * for possible return values.
     */
    public int getLoginResult() {
        return aLoginResult;
    }

    /**
     * Get the user id.
     *
     * @return the user id
     */
    public long getUserId() {
        return aUserId;
    }

    /**
     * Get the user permissions
     *
     * @return the user permissions
     */
    public DataPermission[] getUserPermissions() {
        // Null until a UserLoginChallengeResponse has been handled; the array held by the call is
        // returned as it is.
        return aUserPermissions;
    }
}
