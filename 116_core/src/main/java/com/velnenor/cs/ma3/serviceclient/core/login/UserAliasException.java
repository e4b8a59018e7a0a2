package com.velnenor.cs.ma3.serviceclient.core.login;

import com.velnenor.cs.ma.client.core.EmmaException;

import org.eclipse.core.runtime.IStatus;

/**
 * Exception thrown when a problem occurs during user alias processing.
 * 
 */
public class UserAliasException extends EmmaException {
    /**
     * Serialization version for this exception type.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create a new exception with status created from the provided arguments.
     * 
     * @param status
     *            An error status.
     */
    public UserAliasException(IStatus status,String placeholder) {
        super(status,placeholder);
    }
}
