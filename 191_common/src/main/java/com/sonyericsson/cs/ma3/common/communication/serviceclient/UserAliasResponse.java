package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

/**
 * Response to a {@link UserAliasRequest}.
 */
public class UserAliasResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The name of the user. */
    private final String aUserName;

    /** The encrypted password. */
    private final byte[] aPassword;

    /** The key of the encrypted password. */
    private final byte[] aKey;

    /** The result, 1 if the alias was found. */
    private final int aResult;

    /**
     * Creates the response.
     *
     * @param pUserName the name of the user
     * @param pPassword the encrypted password
     * @param pKey the key of the encrypted password
     * @param pResult the result, 1 if the alias was found
     */
    public UserAliasResponse(String pUserName, byte[] pPassword, byte[] pKey, int pResult) {
        aUserName = pUserName;
        aPassword = pPassword;
        aKey = pKey;
        aResult = pResult;
    }

    /**
     * Gets the name of the user.
     *
     * @return the name of the user
     */
    public String getUserName() {
        return aUserName;
    }

    /**
     * Gets the encrypted password.
     *
     * @return the encrypted password
     */
    public byte[] getPassword() {
        return aPassword;
    }

    /**
     * Gets the key of the encrypted password.
     *
     * @return the key of the encrypted password
     */
    public byte[] getKey() {
        return aKey;
    }

    /**
     * Gets the result, 1 if the alias was found.
     *
     * @return the result, 1 if the alias was found
     */
    public int getResult() {
        return aResult;
    }
}
