package com.velnenor.swup.ub.ga.api.exceptions;

/**
 * GA Not Configured Exception.
 * Thrown when the service has not been configured.
 */

public class NotConfiguredException extends GAException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for GA Not Configured Exception.
     * 
     * @param e
     *            a String describing the situation.
     */
    public NotConfiguredException(String e) {
        // Message only; it is a GAException, so a catch of GAException also catches this case.
        super(e);
    }

}
