package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;

/**
 * First step of the user login: sends the user name and asks for a challenge.
 */
public class UserLoginRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The name of the user. */
    private final String aUserName;

    /**
     * Creates the request.
     *
     * @param pUserName the name of the user
     */
    public UserLoginRequest(String pUserName) {
        aUserName = pUserName;
    }

    /**
     * Gets the name of the user.
     *
     * @return the name of the user
     */
    public String getUserName() {
        return aUserName;
    }
}
