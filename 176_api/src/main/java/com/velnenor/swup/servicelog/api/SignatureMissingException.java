package com.velnenor.swup.servicelog.api;

/**
 * Thrown when no signature attribute in service log.
 */
public class SignatureMissingException extends Exception {
    /**
     * Fixed at 1 because the class adds no fields; serialized forms stay compatible only while it
     * holds none of its own.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a SignatureMissingException object with a
     * message.
     *
     * @param  message  a String containing the detailed error message.
     */
    public SignatureMissingException(String message) {
        super(message);
    }

    /**
     * Constructs a SignatureMissingException object with a
     * message and a cause.
     * 
     * @param message a String containing the detailed error message.
     * @param cause an other thrown Exception object.
     */
    public SignatureMissingException(String message, Throwable cause) {
        // Keeps the original failure as the cause, so the missing signature can be traced to its
        // source.
        super(message, cause);
    }

}
