package com.velnenor.swup.ub.ga.api.exceptions;

/**
 * GA Invalid Data Exception.
 * To be thrown when missing mandatory information.
 */
public class InvalidDataException extends GAException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for GA Invalid Data Exception.
     * 
     * @param e
     *            a String with description.
     */
    public InvalidDataException(String e) {
        // Message only; as a GAException, callers of sendAnalytics can catch it through the
        // checked GAException.
        super(e);
    }
}
