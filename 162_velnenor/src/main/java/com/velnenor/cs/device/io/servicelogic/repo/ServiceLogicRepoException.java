package com.velnenor.cs.device.io.servicelogic.repo;

/**
* Generic exception for the Service Logic Repository Service
*/
public class ServiceLogicRepoException extends Exception {

    /**
     * Fixed serial version so serialized instances stay compatible while the class shape is
     * unchanged; bump it if fields are added that alter the serialized form.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message The message in the exception.
     */
    public ServiceLogicRepoException(String message) {
        super(message);
    }

    /**
     * @param cause The root cause for the exception.
     */
    public ServiceLogicRepoException(Throwable cause) {
        super(cause);
    }

    /**
     * @param message The message in the exception.
     * @param cause The root cause for the exception.
     */
    public ServiceLogicRepoException(String message, Throwable cause) {
        // Keeps both the message and the cause, so the stack trace shows the wrapped failure.
        super(message, cause);
    }
}
