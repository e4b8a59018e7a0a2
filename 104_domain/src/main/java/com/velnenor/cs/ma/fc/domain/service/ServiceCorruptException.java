package com.velnenor.cs.ma.fc.domain.service;

/**
 * Service is reported as corrupt.
 */
public class ServiceCorruptException extends ServiceSynchronizationException {
    /**
     * Serial number. Needed when some objects are serialized
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for the Exception.
     * @param pErrorMessage an error message
     * @param pErrorCode an error code
     * @param pCause the cause for the Exception
     */
    public ServiceCorruptException(String pErrorMessage, int pErrorCode, Throwable pCause) {
        // Note that the superclass argument order differs: cause comes before error code.
        super(pErrorMessage, pCause, pErrorCode);
    }
}
