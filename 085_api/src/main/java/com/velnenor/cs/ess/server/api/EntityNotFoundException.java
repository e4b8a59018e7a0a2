package com.velnenor.cs.ess.server.api;

/**
 * Exception used if an entity can not be found
 *
 */

public class EntityNotFoundException extends Exception {

    /**
     * The serialization version stays fixed at 1, so a field change breaks reading older
     * serialized instances.
     */
    private static final long serialVersionUID = 1L;

    public EntityNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public EntityNotFoundException(String message) {
        super(message);
    }
}
