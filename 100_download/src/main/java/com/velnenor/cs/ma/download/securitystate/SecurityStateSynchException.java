package com.velnenor.cs.ma.download.securitystate;

import com.velnenor.cs.ma.client.core.EmmaException;

import org.eclipse.core.runtime.IStatus;

/**
 * Custom exception used to signal errors when synchronizing security state
 * information.
 *
 */
public class SecurityStateSynchException extends EmmaException {

    private static final long serialVersionUID = 1L;

    /**
     * @param pStatus The status indicating the error
     * @param pLocalizedMessage Error message.
     */
    SecurityStateSynchException(final IStatus pStatus, final String pLocalizedMessage) {
        super(pStatus, pLocalizedMessage);
    }
}
