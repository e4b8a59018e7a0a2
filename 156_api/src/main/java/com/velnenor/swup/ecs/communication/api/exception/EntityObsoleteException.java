/*
 * Checked exception for an obsolete entity, with a Reason that starts as OBSOLETE_PACKAGE and can
 * be changed afterwards.
 */
package com.velnenor.swup.ecs.communication.api.exception;

public class EntityObsoleteException extends ESSException {

    private static final long serialVersionUID = 1L;

    public enum Reason {
        OBSOLETE_PACKAGE
    }

    /**
     * Not final: setReason can replace the default at any time, even with null.
     */
    private Reason reason = Reason.OBSOLETE_PACKAGE;

    public EntityObsoleteException(String message, Throwable cause) {
        super(message, cause);
    }

    public EntityObsoleteException(String message) {
        super(message);
    }

    public Reason getReason() {
        return reason;
    }

    public void setReason(Reason reason) {
        this.reason = reason;
    }
}
