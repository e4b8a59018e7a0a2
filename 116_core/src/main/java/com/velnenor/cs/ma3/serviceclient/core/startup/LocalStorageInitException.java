package com.velnenor.cs.ma3.serviceclient.core.startup;

import com.sonyericsson.cs.logging.ErrorCode;
import com.velnenor.cs.ma.client.core.EmmaException;

import org.eclipse.core.runtime.IStatus;

/**
 * Class representing an error related to the local storage initialization.
 * 
 */
public class LocalStorageInitException extends EmmaException {

    /** Defining a serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for creating a new exception.
     * 
     * @param pStatus Status.
     * @param pMessageKey Localizable message key.
     * @param pEC ErrorCode.
     */
    public LocalStorageInitException(final IStatus pStatus,
            final String pMessageKey, final ErrorCode pEC) {
        // The argument order differs from this constructor's own order: the error code comes
        // before the message key.
        super(pStatus, pEC, pMessageKey);
    }
}
