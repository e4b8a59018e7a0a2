package com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.cleanup;

/**
 * The exception thrown when cleaning fails.
 */
public class CleaningException extends Exception {

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new cleaning exception with the specified detail message.
     * 
     * @param theMessage
     *            the detail message
     */
    public CleaningException(String theMessage) {
        // Message only; use the two-argument constructor to keep an underlying cause.
        super(theMessage);
    }

    /**
     * Constructs a new cleaning exception with the specified detail message and cause.
     * 
     * @param theMessage
     *            the detail message
     * @param theCause
     *            the cause
     */
    public CleaningException(String theMessage, Throwable theCause) {
        // The cause is kept so a wrapped IOException or similar stays visible in the stack trace.
        super(theMessage, theCause);
    }

}
