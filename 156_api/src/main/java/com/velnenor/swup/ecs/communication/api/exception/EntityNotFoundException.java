/*
 * Checked exception for a missing entity that records why it is missing and, for a missing
 * resource, which file key.
 */
package com.velnenor.swup.ecs.communication.api.exception;

public class EntityNotFoundException extends ESSException {

    private static final long serialVersionUID = 1L;

    public enum Reason {
        UNKNOWN, MISSING_RESOURCE, STILL_PROCESSING, CHUNKING_FAILED, MISMATCHING_FILESIZE
    }

    /**
     * Set by every constructor: UNKNOWN unless a Reason is passed, MISSING_RESOURCE for the
     * file-key constructor.
     */
    private final Reason reason;

    /**
     * Null unless the file-key constructor was used.
     */
    private final String missingFileKey;

    public EntityNotFoundException(String message, Throwable cause) {
        super(message, cause);
        reason = Reason.UNKNOWN;
        missingFileKey = null;
    }

    public EntityNotFoundException(String message, Reason reason) {
        super(message);
        this.reason = reason;
        missingFileKey = null;
    }

    /**
     * A literal null second argument fails to compile without a cast, since it matches the Reason,
     * String and Throwable constructors.
     */
    public EntityNotFoundException(String message, String missingFileKey) {
        super(message);
        reason = Reason.MISSING_RESOURCE;
        this.missingFileKey = missingFileKey;
    }

    public EntityNotFoundException(String message) {
        super(message);
        reason = Reason.UNKNOWN;
        missingFileKey = null;
    }

    public Reason getReason() {
        return reason;
    }

    public String getMissingFileKey() {
        return missingFileKey;
    }
}
