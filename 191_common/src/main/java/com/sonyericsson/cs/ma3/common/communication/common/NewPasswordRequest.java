package com.sonyericsson.cs.ma3.common.communication.common;

/**
 * Asks the server to send a new password to the mail address of a user.
 */
public class NewPasswordRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The user id (user name) of the user. */
    private final String aUserId;

    /** The mail address of the user. */
    private final String aUserMailAddress;

    /**
     * Creates the request.
     *
     * @param pUserId the user id (user name) of the user
     * @param pUserMailAddress the mail address of the user
     */
    public NewPasswordRequest(String pUserId, String pUserMailAddress) {
        aUserId = pUserId;
        aUserMailAddress = pUserMailAddress;
    }

    /**
     * Gets the user id (user name) of the user.
     *
     * @return the user id (user name) of the user
     */
    public String getUserId() {
        return aUserId;
    }

    /**
     * Gets the mail address of the user.
     *
     * @return the mail address of the user
     */
    public String getUserMailAddress() {
        return aUserMailAddress;
    }
}
