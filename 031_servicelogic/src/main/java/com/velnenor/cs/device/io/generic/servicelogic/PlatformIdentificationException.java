package com.velnenor.cs.device.io.generic.servicelogic;

/**
 * Thrown when the platform specific identifiers of a device cannot be read or looked up.
 */
public class PlatformIdentificationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage
     *            the detail message
     */
    public PlatformIdentificationException(String pMessage) {
        super(pMessage);
    }

    /**
     * @param pMessage
     *            the detail message
     * @param pCause
     *            the cause
     */
    public PlatformIdentificationException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
