package com.velnenor.cs.ma3.serviceclient.core.startup;

/**
 * Wrapper for exceptions occurring when verifying the local database.
 *
 */
public class LocalStorageVerificationException extends Exception {

    /** Constant required due to strict compiler warning settings. */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param pMsg the message.
     * @param pCause the exception.
     */
    public LocalStorageVerificationException(final String pMsg,
                                             final Throwable pCause) {
        // This is a checked exception, so callers must handle or declare it.
        super(pMsg, pCause);
    }
}
