/*
 * Checked exception that keeps the given exception as its cause.
 */
package com.velnenor.cs.device.io.generic.servicelogic;

public class SakeException extends Exception {

    private static final long serialVersionUID = 2473303809202654776L;

    public SakeException(Exception exc) {
        super(exc);
    }

}
