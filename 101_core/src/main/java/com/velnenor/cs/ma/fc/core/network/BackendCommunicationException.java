/*
 * Wraps a failure to reach the backend as an EmmaException that carries an ERROR-severity Eclipse
 * Status built from the plugin id and message, with the cause attached when one is given. The same
 * message string is used for both the status and the exception. Only the four-argument constructor
 * records an HTTP status code, and the other two leave it null, so callers of getHttpStatusCode
 * must handle null.
 */
package com.velnenor.cs.ma.fc.core.network;

import com.velnenor.cs.ma.client.core.EmmaException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Exception thrown when unable to communicate with backend for any reason
 */
public class BackendCommunicationException extends EmmaException {
    private static final long serialVersionUID = 1L;

    private final Integer aHttpStatusCode;

    public BackendCommunicationException(final String pPluginId,
                                         final String pMessage) {
        super(new Status(IStatus.ERROR, pPluginId, pMessage), pMessage);
        aHttpStatusCode = null;
    }

    public BackendCommunicationException(final String pPluginId,
                                         final String pMessage,
                                         final Exception pCause) {
        super(new Status(IStatus.ERROR, pPluginId, pMessage, pCause), pMessage);
        aHttpStatusCode = null;
    }

    /**
     * pHttpStatusCode may itself be null, and getHttpStatusCode then returns that null unchanged.
     */
    public BackendCommunicationException(final String pPluginId,
                                         final String pMessage,
                                         final Integer pHttpStatusCode,
                                         final Exception pCause) {
        super(new Status(IStatus.ERROR, pPluginId, pMessage, pCause), pMessage);
        aHttpStatusCode = pHttpStatusCode;
    }

    public Integer getHttpStatusCode() {
        return aHttpStatusCode;
    }
}
