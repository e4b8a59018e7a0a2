package com.velnenor.cs.ma.fc.domain.service;

/**
 * Base checked failure for service execution. Subclasses narrow the reason, so callers can catch
 * this type to handle all of them.
 */
public class ServiceFailedException extends Exception {

    /**
     * the serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * constructor
     *
     * @param pMessage
     *            to be displayed
     * @param pCause
     *            is considered exception
     */
    public ServiceFailedException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }


    /**
     * constructor
     *
     * @param pMessage
     *            to be displayed
     */
    public ServiceFailedException(String pMessage) {
        super(pMessage);
    }

}
