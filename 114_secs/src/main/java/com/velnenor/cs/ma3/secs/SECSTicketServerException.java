package com.velnenor.cs.ma3.secs;

/**
 *
 * This Exception presents a failure of the SECS Ticket Server.
 * <p>
 */
public class SECSTicketServerException extends Exception {
    /**
     * The version is fixed at 1; it must change whenever the serialized form changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for this exception class.
     *
     * @param message the detail message
     * @param cause the cause of this exception
     */
    public SECSTicketServerException(final String message, final Throwable cause) {
        // The cause is chained so that the ticket server failure stays visible to callers.
        super(message, cause);
    }

}
