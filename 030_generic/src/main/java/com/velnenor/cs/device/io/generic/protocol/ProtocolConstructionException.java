package com.velnenor.cs.device.io.generic.protocol;

/**
 * Exception thrown when a protocol instance cannot be created with the provided information.
 *
 */
public class ProtocolConstructionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so factory callers are not forced to catch construction failures.
     */
    public ProtocolConstructionException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
