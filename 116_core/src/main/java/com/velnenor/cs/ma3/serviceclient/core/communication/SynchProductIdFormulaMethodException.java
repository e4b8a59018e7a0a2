package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.logging.ErrorCode;
import com.velnenor.cs.ma.client.core.EmmaException;

import org.eclipse.core.runtime.IStatus;

/**
 * Exception that gets triggered when unknown product id formula method gets detected
 *
 */
public class SynchProductIdFormulaMethodException extends EmmaException {

    /** The serial version UID */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the EmmaException.
     * 
     * @param status status of severity for this exception
     * @param message the exception message
     */
    public SynchProductIdFormulaMethodException(IStatus status, String message) {
        // Severity comes from the given status; no error code is attached.
        super(status, message);
    }

    /**
     * Creates the EmmaException.
     * 
     * @param status status of severity for this exception
     * @param message the exception message
     * @param errorCode error code to be attached to the exception
     */
    public SynchProductIdFormulaMethodException(IStatus status, String message, ErrorCode errorCode) {
        // The superclass takes the error code before the message, the reverse of this
        // constructor's order.
        super(status, errorCode, message);
    }
}
