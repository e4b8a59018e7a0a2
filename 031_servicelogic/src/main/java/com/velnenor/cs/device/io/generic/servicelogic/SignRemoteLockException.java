/*
 * Checked exception that remote lock signing throws, wrapping the security service failure.
 */
package com.velnenor.cs.device.io.generic.servicelogic;

public class SignRemoteLockException extends Exception {

    private static final long serialVersionUID = 2473303809202654776L;

    public SignRemoteLockException(Exception exc) {
        super(exc);
    }

}
