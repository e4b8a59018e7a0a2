package com.velnenor.cs.ess.server.api;

/**
 * Exception used if authentication against ESS path fails
 *
 */
public class AuthenticationException extends Exception {

    /**
     * The serialization version stays fixed at 1, so a change to the fields breaks deserialization
     * of instances written earlier.
     */
    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthenticationException(String message) {
        super(message);
    }
}
