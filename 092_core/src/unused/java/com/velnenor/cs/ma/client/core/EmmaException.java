package com.velnenor.cs.ma.client.core;

import com.sonyericsson.cs.logging.ErrorCode;

import org.eclipse.core.runtime.IStatus;

/**
 * Exception in Ema (ie 'checked exception' in Java)
 */
public class EmmaException extends Exception {
    /** warning suppression */
    private static final long serialVersionUID = 1L;

    private final ErrorCode aErrorCode;
    private final String aLocalizedMessage;
    private final IStatus aStatus;

    /**
     * Create instance with a status and localized message.
     *
     * @param status to get details from evt. a {@link Throwable}
     * @param localizedMessage for user-display
     */
    public EmmaException(IStatus status, String localizedMessage) {
        // With this constructor, getErrorCode returns null.
        this(status, null, localizedMessage);
    }

    /**
     * Create instance with a status and known {@link ErrorCode}.
     *
     * @param status to get details from evt. a {@link Throwable}
     * @param errorCode another reference for debug/logging
     */
    public EmmaException(IStatus status, ErrorCode errorCode) {
        // The error code is kept, but getLocalizedMessage will return an empty string, not the
        // status message.
        this(status, errorCode, "");
    }

    /**
     * Create instance with a status, known {@link ErrorCode} and localized message.
     *
     * @param status to get details from evt. a {@link Throwable}
     * @param errorCode another reference for debug/logging
     * @param localizedMessage for user-display
     */
    public EmmaException(IStatus status, ErrorCode errorCode, String localizedMessage) {
        // Dereferences status at once, so a null status throws NullPointerException here; the
        // Throwable held by the status becomes the cause.
        super(status.getMessage(), status.getException());
        aErrorCode = errorCode;
        aLocalizedMessage = localizedMessage;
        aStatus = status;
    }

    /**
     * Get the errorcode.
     *
     * @return instance of {@link ErrorCode}, or <code>null</code> if not set
     */
    public ErrorCode getErrorCode() {
        return aErrorCode;
    }

    /**
     * Returns only the message passed in, never the status message given to the superclass, so
     * callers wanting detail should use getMessage or getStatus.
     */
    @Override
    public String getLocalizedMessage() {
        return aLocalizedMessage;
    }

    /**
     * Get the status object.
     *
     * @return instance of {@link IStatus}, not <code>null</code>
     */
    public final IStatus getStatus() {
        return aStatus;
    }
}
