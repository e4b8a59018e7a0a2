package com.velnenor.swup.ma.client.uiresources.configuration;

/**
 * Exception class for UI resources.
 */
public class UIResourceException extends Exception {

    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new exception.
     *
     * @param aMessage the exception message
     * @param aCause the exception cause
     */
    public UIResourceException(final String aMessage, final Exception aCause) {
        // Only an Exception can be a cause, so Errors are never wrapped.
        super(aMessage, aCause);
    }
}
