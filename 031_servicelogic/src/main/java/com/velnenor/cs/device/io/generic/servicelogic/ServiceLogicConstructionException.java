package com.velnenor.cs.device.io.generic.servicelogic;

/**
 * Exception class for exceptions thrown due to failure in constructing Service Logic. This exception is a runtime
 * exception implying that construction failure is typically a non-recoverable error.
 */
public class ServiceLogicConstructionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so it can escape construction code without being declared on every signature.
     */
    public ServiceLogicConstructionException(String message, Throwable cause) {
        super(message, cause);
    }

}
