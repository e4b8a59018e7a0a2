package com.velnenor.cs.generic.security;

/**
 * Checked exception for a signature that fails validation; it carries a message and optionally the
 * underlying cause.
 */
public class InvalidSignatureException extends Exception {

    /** serialVersionUID.*/
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor.
     * @param pMessage - message of exception
     */
    public InvalidSignatureException(String pMessage) {
        super(pMessage);
    }

    /**
     * Constructor that accepts message and exception.
     * @param pMessage - message of exception
     * @param pCause - throwable object
     */
    public InvalidSignatureException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
