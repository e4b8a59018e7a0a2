/*
 * An IOException that also carries an int status code, so transport failures fit IOException
 * handling while callers can branch on the code.
 */
package com.velnenor.swup.ecs.communication.api.exception;

import java.io.IOException;

public class CommunicationException extends IOException {

    private static final long serialVersionUID = 1L;
    private final int statusCode;

    public CommunicationException(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public CommunicationException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
