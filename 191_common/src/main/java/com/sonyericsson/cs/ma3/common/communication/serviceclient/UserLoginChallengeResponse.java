package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataPermission;

/**
 * Response to a {@link UserLoginChallengeRequest}.
 */
public class UserLoginChallengeResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The result of the login, 0 on success. */
    private final int aLoginResult;

    /** The id of the user. */
    private final long aUserId;

    /** The permissions of the user. */
    private final DataPermission[] aPermissions;

    /**
     * Creates the response.
     *
     * @param pLoginResult the result of the login, 0 on success
     * @param pUserId the id of the user
     * @param pPermissions the permissions of the user
     */
    public UserLoginChallengeResponse(int pLoginResult, long pUserId, DataPermission[] pPermissions) {
        aLoginResult = pLoginResult;
        aUserId = pUserId;
        aPermissions = pPermissions;
    }

    /**
     * Gets the result of the login, 0 on success.
     *
     * @return the result of the login, 0 on success
     */
    public int getLoginResult() {
        return aLoginResult;
    }

    /**
     * Gets the id of the user.
     *
     * @return the id of the user
     */
    public long getUserId() {
        return aUserId;
    }

    /**
     * Gets the permissions of the user.
     *
     * @return the permissions of the user
     */
    public DataPermission[] getPermissions() {
        return aPermissions;
    }
}
