package com.velnenor.cs.ess;

/**
 * Request was malformed or refused by the server.
 */
public class BadRequestException extends Exception {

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
    public BadRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates an exception.
     *
     * @param message Message explaining this exception.
     */
    public BadRequestException(String message) {
        super(message);
    }
}
