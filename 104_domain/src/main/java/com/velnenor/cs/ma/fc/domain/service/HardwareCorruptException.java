/*
 * Service failure signalling corrupt hardware, built from a message with or without an underlying
 * cause.
 */
package com.velnenor.cs.ma.fc.domain.service;

public class HardwareCorruptException extends ServiceFailedException {
    private static final long serialVersionUID = 1L;

    public HardwareCorruptException(String pMessage) {
        super(pMessage);
    }

    public HardwareCorruptException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
