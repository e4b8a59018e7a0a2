package com.velnenor.cs.ma.client.core;

/**
 * Runtime exception for Emma.
 */
public class EmmaRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Create an {@link EmmaRuntimeException}.
     */
    public EmmaRuntimeException() {
    }

    /**
     * Create an {@link EmmaRuntimeException}.
     *
     * @param pMessage The message to include in the exception.
     */
    public EmmaRuntimeException(String pMessage) {
        // A null message is passed through unchanged; getMessage() then returns null.
        super(pMessage);
    }
    
    /**
     * Create an {@link EmmaRuntimeException}.
     *
     * @param pMessage The message to include in the exception.
     * @param pCause Cause of exception
     */
    public EmmaRuntimeException(String pMessage, Throwable pCause) {
        // Keeps the cause so the original stack trace shows in logs.
        super(pMessage, pCause);
    }
}
