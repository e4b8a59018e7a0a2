package com.velnenor.cs.ma.client.core;

import com.sonyericsson.cs.logging.ErrorCode;

import org.eclipse.core.runtime.IStatus;

/**
 * A checked exception class that can be used to wrap an
 * {@link org.eclipse.core.runtime.IStatus}.
 */
public class EmmaException extends Exception {

    private static final long serialVersionUID = 1L;


    private final IStatus aStatus;
    private final String aLocalizedMessage;
    private final ErrorCode aErrorCode;

    /**
     * Constructs a new {@link EmmaException} with defined {@link IStatus} and
     * localized error message (e.g. to be shown in the UI).
     *
     * @param pStatus The {@link IStatus} containing info on the error.
     * @param pLocalizedMessage The localized message.
     */
    public EmmaException(final IStatus pStatus, String pLocalizedMessage) {
        // Leaves the error code null, so getErrorCode() returns null for exceptions built this
        // way.
        this(pStatus, null, pLocalizedMessage);
    }
    
    /**
     * Constructs a new {@link EmmaException} with defined {@link IStatus} and
     * error code. Only to be used in case when the specified {@link ErrorCode}
     * is to be used as a localized message (in case it is the only usable info
     * shown to the user)
     *
     * @param pStatus The {@link IStatus} containing info on the error.
     * @param pErrorCode The error code.
     */
    public EmmaException(final IStatus pStatus, ErrorCode pErrorCode) {
        // Passes an empty localized message, not null, so getLocalizedMessage() returns "" for
        // exceptions built from an error code alone.
        this(pStatus, pErrorCode, "");
    }
    
    /**
     * Constructs a new {@link EmmaException} with defined {@link IStatus},
     * error code and localized error message.
     *
     * @param pStatus The {@link IStatus} containing info on the error.
     * @param pErrorCode The error code.
     * @param pLocalizedMessage The localized message.
     */
    public EmmaException(final IStatus pStatus, ErrorCode pErrorCode, String pLocalizedMessage) {
        // Message and cause come from the status, so pStatus must not be null; getMessage()
        // returns the status text, while getLocalizedMessage() returns the separate UI text.
        super(pStatus.getMessage(), pStatus.getException());

        aErrorCode = pErrorCode;
        aLocalizedMessage = pLocalizedMessage;
        aStatus = pStatus;
    }

    /**
     * Gets the
     * {@link com.sonyericsson.cs.logging.ErrorCode}
     * used to wrap any IStatus exception.
     *
     * @return The error code or null
     */
    public ErrorCode getErrorCode() {
        return aErrorCode;
    }

    /**
     * Overridden so that UI callers get the localized text rather than the status message passed
     * to the superclass.
     */
    @Override
    public String getLocalizedMessage() {
        return aLocalizedMessage;
    }

    /**
     * Gets the {@link IStatus} of this {@link EmmaException}.
     *
     * @return The status instance.
     */
    public final IStatus getStatus() {
        return this.aStatus;
    }
}
