package com.velnenor.swup.rca.api.exceptions;

/**
 * Thrown when an HTTP request that sends RCA data fails.
 */
public class RCAHttpRequestException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message the description of the failed request
     */
    public RCAHttpRequestException(String message) {
        super(message);
    }
}
