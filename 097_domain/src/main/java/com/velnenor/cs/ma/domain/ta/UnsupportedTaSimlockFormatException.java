/*
 * A checked exception for a TA SIM lock format that is not supported. It can be created with or
 * without a wrapped cause.
 */
package com.velnenor.cs.ma.domain.ta;

/**
 * Exception for unsupported TA SIM lock format
 * 
 */
public class UnsupportedTaSimlockFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnsupportedTaSimlockFormatException() {
        super();
    }

    public UnsupportedTaSimlockFormatException(Throwable pThrowable) {
        super(pThrowable);
    }
}
