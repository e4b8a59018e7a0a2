/*
 * Unchecked exception whose three constructors pass any message and cause unchanged to
 * RuntimeException, adding no state of its own.
 */
package com.velnenor.cs.ma.client.core;

/**
 * Exception for Ema
 */
public class EmmaRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public EmmaRuntimeException() {
        super();
    }

    public EmmaRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public EmmaRuntimeException(String message) {
        super(message);
    }
}
