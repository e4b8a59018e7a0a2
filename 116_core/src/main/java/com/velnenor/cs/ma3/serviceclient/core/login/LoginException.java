package com.velnenor.cs.ma3.serviceclient.core.login;

/**
 * Signals that a user could not be logged in.
 */
public class LoginException extends Exception {
    /**
     * Serialization version for this exception type.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message the detail message
     * @param cause the cause, may be <code>null</code>
     */
    public LoginException(String message, Throwable cause) {
        super(message, cause);
    }
}
