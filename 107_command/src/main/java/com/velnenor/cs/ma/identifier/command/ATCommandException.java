package com.velnenor.cs.ma.identifier.command;

/**
 * Checked exception raised when AT commands cannot be retrieved for a device or when a command
 * result cannot be parsed.
 */
public class ATCommandException extends Exception {
    /**
     * Serial version uid.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param message
     *            Message.
     */
    public ATCommandException(String message) {
        super(message);
    }

    /**
     * Constructor.
     * 
     * @param message
     *            Message.
     * @param cause
     *            Cause.
     */
    public ATCommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
