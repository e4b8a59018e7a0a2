package com.velnenor.cs.ma3.secs;

/**
 *
 * This exception represents an authorization error of the SECS service.
 * <p>
 */
public class SECSAuthorizationException extends Exception {

    /**
     * The version is fixed at 1; change it whenever the serialized form changes, so old streams
     * are refused instead of misread.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for this exception class
     *
     * @param message the detail message
     * @param cause the cause of this exception
     */
    public SECSAuthorizationException(final String message, final Throwable cause) {
        // The cause is chained so that callers see the underlying failure in stack traces.
        super(message, cause);
    }

}
