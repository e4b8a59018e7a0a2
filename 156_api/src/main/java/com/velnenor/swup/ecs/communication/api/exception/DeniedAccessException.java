/*
 * Checked ESSException for denied access, built from a message with or without a cause.
 */
package com.velnenor.swup.ecs.communication.api.exception;

public class DeniedAccessException extends ESSException {

    private static final long serialVersionUID = 1L;

    public DeniedAccessException(String message, Throwable cause) {
        super(message, cause);
    }

    public DeniedAccessException(String message) {
        super(message);
    }
}
