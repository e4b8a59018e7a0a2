package com.sonyericsson.cs.ma3.common.communication.common;

/**
 * General error response, sent by the server instead of the expected response when a request
 * fails. The error code is negative, e.g. -106 when the session has expired.
 */
public class ErrorResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The error code. */
    private final int aErrorCode;

    /** The error message. */
    private final String aMessage;

    /**
     * Creates an error response.
     *
     * @param pErrorCode the error code
     * @param pMessage the error message
     */
    public ErrorResponse(int pErrorCode, String pMessage) {
        aErrorCode = pErrorCode;
        aMessage = pMessage;
    }

    /**
     * Gets the error code.
     *
     * @return the error code
     */
    public int getErrorCode() {
        return aErrorCode;
    }

    /**
     * Gets the error message.
     *
     * @return the error message
     */
    public String getMessage() {
        return aMessage;
    }

    @Override
    public String toString() {
        return "ErrorResponse[" + aErrorCode + ": " + aMessage + "]";
    }
}
