package com.velnenor.cs.ma3.serviceclient.core.login;

/**
 * Signals that the password of the user has expired, so the user has to change it before
 * logging in.
 */
public class PasswordExpiredException extends Exception {
    /**
     * Serialization version for this exception type.
     */
    private static final long serialVersionUID = 1L;

    public PasswordExpiredException() {
        super();
    }
}
