/*
 * Checked I/O exception carrying a message and a cause, so handlers of IOException also catch it.
 */
package com.velnenor.cs.ma.domain.service.exception;

import java.io.IOException;

public class FaultyCompressionStateException extends IOException {

    private static final long serialVersionUID = 1L;

    public FaultyCompressionStateException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

}
