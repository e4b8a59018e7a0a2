package com.velnenor.swup.servicelog.api;

/**
 * Thrown to indicate that an error occurred when reading service log.<br>
 */
public class ServiceLogReadException extends Exception {
    /**
     * Fixed at 1 because the class adds no fields; serialized forms stay compatible only while it
     * holds none of its own.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a ServiceLogReadException object with a
     * message.
     *
     * @param  message  a String containing the detailed error message.
     */
    public ServiceLogReadException(String message) {
        super(message);
    }

    /**
     * Constructs a ServiceLogReadException object with a
     * message and a cause.
     * 
     * @param message a String containing the detailed error message.
     * @param cause an other thrown Exception object.
     */
    public ServiceLogReadException(String message, Throwable cause) {
        // Keeps the underlying failure as the cause, so callers can tell an I/O or parse error
        // apart.
        super(message, cause);
    }

}
