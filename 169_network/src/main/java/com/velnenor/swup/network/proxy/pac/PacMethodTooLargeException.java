package com.velnenor.swup.network.proxy.pac;

/**
 * Thrown when a PAC script is too large for the script evaluator, i.e. its code cannot be compiled
 * into a method of the script engine. The automatic proxy configuration cannot be used then.
 *
 */
public class PacMethodTooLargeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param aMessage The detail message.
     * @param aCause The error of the script engine.
     */
    public PacMethodTooLargeException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
