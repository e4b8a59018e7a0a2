package com.velnenor.cs.ma.domain.service.exception;

/**
 * Exception to indicate that the service is not correctly configured.
 */
public class ServiceMisconfiguredException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Used when no underlying exception caused the misconfiguration; the other constructor keeps
     * the cause.
     */
    public ServiceMisconfiguredException(String pMessage) {
        super(pMessage);
    }

    public ServiceMisconfiguredException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
