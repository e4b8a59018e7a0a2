/*
 * Checked exception that, by extending IOException, is caught by existing IOException handlers and
 * passes through methods declared to throw IOException.
 */
package com.velnenor.cs.ma.client.api.exception;

import java.io.IOException;

/**
 * Thrown when an FxToolSession is no longer valid.
 */
public class InvalidFxToolSessionException extends IOException {
    private static final long serialVersionUID = 1L;

    public InvalidFxToolSessionException(String message) {
        super(message);
    }

    public InvalidFxToolSessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
