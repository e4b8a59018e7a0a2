package com.velnenor.cs.device.io.generic.handshake;

/**
 * Exception for Handshake construction errors.
 */
public class HandshakeConstructionException extends RuntimeException {
    /**
     * Unchecked, so it passes through getNewInstance without being declared.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage message to display
     * @param pCause cause of this exception.
     */
    public HandshakeConstructionException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
