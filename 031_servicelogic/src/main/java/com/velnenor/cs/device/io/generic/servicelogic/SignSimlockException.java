/*
 * Checked exception that SIM-lock signing throws, wrapping the service or signature failure.
 */
package com.velnenor.cs.device.io.generic.servicelogic;

public class SignSimlockException extends Exception {

    private static final long serialVersionUID = 6463576248390820282L;

    public SignSimlockException(Exception exc) {
        super(exc);
    }

}
