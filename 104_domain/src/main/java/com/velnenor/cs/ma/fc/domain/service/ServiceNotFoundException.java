package com.velnenor.cs.ma.fc.domain.service;

/**
 * Signals that the requested service is missing. It is still a ServiceFailedException, so general
 * handlers catch it too.
 */
public class ServiceNotFoundException extends ServiceFailedException {

    /**
     * Needed by serializable
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage
     *            The message
     */
    public ServiceNotFoundException(String pMessage) {
        super(pMessage);
    }

    /**
     * @param pMessage
     *            The message
     * @param pCause
     *            The cause
     */
    public ServiceNotFoundException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
