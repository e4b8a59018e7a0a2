package com.velnenor.cs.ess.server.api;

/**
 * Exception used if a request to ESS is not on a valid format
 *
 */
public class BadRequestException extends Exception {

    private static final long serialVersionUID = 1L;

    public BadRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public BadRequestException(String message) {
        super(message);
    }
}
