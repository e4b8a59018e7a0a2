package com.sonyericsson.cs.ma3.common.communication;

/**
 * Thrown when a resource cannot be read from the generated storage.
 */
public class GeneratedStorageCommunicationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param pMessage the message
     * @param pCause the cause
     */
    public GeneratedStorageCommunicationException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
