package com.velnenor.cs.ma3.serviceclient.core.login;

/**
 * Signals that the server refused a login call.
 */
public class LoginServerException extends Exception {
    /**
     * Serialization version for this exception type.
     */
    private static final long serialVersionUID = 1L;

    public LoginServerException(String message) {
        super(message);
    }
}
