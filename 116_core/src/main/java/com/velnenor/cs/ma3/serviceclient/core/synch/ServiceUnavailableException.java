package com.velnenor.cs.ma3.serviceclient.core.synch;

/**
 * This exception may be thrown if the service is unavailable at the moment.
 */
public class ServiceUnavailableException extends Exception {
    /** Exception version ID. */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new ServiceUnavailableException.
     * 
     * @param strReason the reason why it was thrown
     */
    public ServiceUnavailableException(final String strReason) {
        // The reason becomes the exception message, so getMessage() returns it unchanged and it
        // may be null.
        super(strReason);
    }
}
