package com.velnenor.cs.device.io.generic.identification;

/**
 * Exception for Identification construction errors.
 */
public class IdentificationConstructionException extends RuntimeException {
    /**
     * Unchecked, so it passes through getNewInstance without being declared.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage message to display
     * @param pCause cause of this exception.
     */
    public IdentificationConstructionException(String pMessage, Throwable pCause) {
        // The cause is kept so the reflective failure behind it can be traced.
        super(pMessage, pCause);
    }
}
