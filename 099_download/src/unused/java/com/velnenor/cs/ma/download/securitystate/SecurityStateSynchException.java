/*
 * Exception for security state synchronization failures, passing an IStatus and a user message to
 * EmmaException.
 */
package com.velnenor.cs.ma.download.securitystate;

import com.velnenor.cs.ma.client.core.EmmaException;

import org.eclipse.core.runtime.IStatus;

public class SecurityStateSynchException extends EmmaException {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so only this package creates it.
     */
    SecurityStateSynchException(IStatus status, String userMessage) {
            super(status, userMessage);
        }

}
