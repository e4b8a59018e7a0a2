package com.sonyericsson.cs.ma3.common.communication.common;

/**
 * Response to a {@link NewPasswordRequest}.
 */
public class NewPasswordResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The result code of the request, telling which message to show the user. */
    private final int aUserMessage;

    /** The maximum number of password attempts. */
    private final int aMaxNumberOfAttempts;

    /**
     * Creates the response.
     *
     * @param pUserMessage the result code of the request, telling which message to show the user
     * @param pMaxNumberOfAttempts the maximum number of password attempts
     */
    public NewPasswordResponse(int pUserMessage, int pMaxNumberOfAttempts) {
        aUserMessage = pUserMessage;
        aMaxNumberOfAttempts = pMaxNumberOfAttempts;
    }

    /**
     * Gets the result code of the request, telling which message to show the user.
     *
     * @return the result code of the request, telling which message to show the user
     */
    public int getUserMessage() {
        return aUserMessage;
    }

    /**
     * Gets the maximum number of password attempts.
     *
     * @return the maximum number of password attempts
     */
    public int getMaxNumberOfAttempts() {
        return aMaxNumberOfAttempts;
    }
}
