package com.velnenor.cs.stats.log;

/**
 * Exceptional condition for when the expected signature verification fails due to a missing signature.
 */
public class SignatureMissingException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Thrown by StatisticsLogVerifier.verify when no signature is present, kept apart from a
     * failed check.
     */
    public SignatureMissingException(String message) {
        super(message);
    }

    public SignatureMissingException(String message, Throwable cause) {
        super(message, cause);
    }
}
