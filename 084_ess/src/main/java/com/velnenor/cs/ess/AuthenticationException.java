package com.velnenor.cs.ess;

/**
 * User credentials not valid.
 */
public class AuthenticationException extends Exception {

    /**
     * Used in automatic serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception.
     *
     * @param message Message explaining this exception.
     * @param cause The root exception causing this one.
     */
    public AuthenticationException(String message, Throwable cause) {
        // The cause is kept so callers can reach the underlying transport or parsing failure
        // behind the rejected credentials.
        super(message, cause);
    }

    /**
     * Creates an exception.
     *
     * @param message Message explaining this exception.
     */
    public AuthenticationException(String message) {
        // Used when no underlying exception exists, for example when the server answers but
        // refuses the credentials.
        super(message);
    }
}
