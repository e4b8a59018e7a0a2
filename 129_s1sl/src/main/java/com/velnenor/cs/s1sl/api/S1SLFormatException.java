/*
 * Checked exception that carries only a message; the service throws it for null or empty data.
 */
package com.velnenor.cs.s1sl.api;

/**
 * Data not valid.
 * 
 */
public class S1SLFormatException extends Exception {
    public static final long serialVersionUID = 1L;

    public S1SLFormatException(final String pMsg) {
        super(pMsg);
    }

}
