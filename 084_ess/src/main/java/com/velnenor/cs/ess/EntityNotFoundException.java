package com.velnenor.cs.ess;

/**
 * Resource was not found on the server.
 */
public class EntityNotFoundException extends Exception {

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
    public EntityNotFoundException(String message, Throwable cause) {
        // The cause is kept so callers can reach the underlying failure that revealed the missing
        // resource.
        super(message, cause);
    }

    /**
     * Creates an exception.
     *
     * @param message Message explaining this exception.
     */
    public EntityNotFoundException(String message) {
        // Used when the server itself reports the resource as absent and no underlying exception
        // exists.
        super(message);
    }
}
