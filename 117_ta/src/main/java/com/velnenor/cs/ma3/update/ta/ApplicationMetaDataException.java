/*
 * Checked exception the meta data helpers throw when meta data can't be located, read, parsed or
 * written, optionally wrapping the cause.
 */
package com.velnenor.cs.ma3.update.ta;

/**
 * Exception class for application meta data exceptions.
 */
public class ApplicationMetaDataException extends Exception {
    
    private static final long serialVersionUID = 1L;

    public ApplicationMetaDataException(String message) {
        super(message);
    }

    public ApplicationMetaDataException(String message, Throwable t) {
        super(message, t);
    }
}
