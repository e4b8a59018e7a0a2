/*
 * Abstract base of the checked exceptions here, so callers can catch them together; each
 * constructor hands message and cause straight to Exception.
 */
package com.velnenor.swup.ecs.communication.api.exception;

public abstract class ESSException extends Exception {

    private static final long serialVersionUID = 1L;

    public ESSException(Throwable cause) {
        super(cause);
    }

    public ESSException(String message) {
        super(message);
    }

    public ESSException(String message, Throwable cause) {
        super(message, cause);
    }
}
