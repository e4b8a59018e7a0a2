package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;

/**
 * Asks for the login data of a user alias.
 */
public class UserAliasRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The user alias. */
    private final String aUserAlias;

    /**
     * Creates the request.
     *
     * @param pUserAlias the user alias
     */
    public UserAliasRequest(String pUserAlias) {
        aUserAlias = pUserAlias;
    }

    /**
     * Gets the user alias.
     *
     * @return the user alias
     */
    public String getUserAlias() {
        return aUserAlias;
    }
}
