/*
 * Checked exception with a message, raised when TA SIM-lock data is too short.
 */
package com.velnenor.cs.device.io.generic.servicelogic;

public class TamperSimlockException extends Exception {

    private static final long serialVersionUID = 1L;

    public TamperSimlockException(String message) {
        super(message);
    }

}
