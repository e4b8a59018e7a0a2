package com.velnenor.cs.ma3.serviceclient.core.login;

import com.sonyericsson.cs.logging.ErrorCode;
import com.velnenor.cs.ma.client.core.EmmaException;

import org.eclipse.core.runtime.IStatus;

/**
 * Exception thrown when a step of the login method fails, e.g. getting the virtual service card.
 *
 */
public class LoginMethodException extends EmmaException {
    /**
     * Serialization version for this exception type.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param status status of severity for this exception
     * @param message the exception message
     */
    public LoginMethodException(IStatus status, String message) {
        super(status, message);
    }

    /**
     * @param status status of severity for this exception
     * @param message the exception message
     * @param errorCode error code to be attached to the exception
     */
    public LoginMethodException(IStatus status, String message, ErrorCode errorCode) {
        super(status, errorCode, message);
    }
}
