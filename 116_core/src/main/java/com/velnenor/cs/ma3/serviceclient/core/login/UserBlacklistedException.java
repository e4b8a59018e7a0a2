package com.velnenor.cs.ma3.serviceclient.core.login;

/**
 * Signals that the user account has been blacklisted and hence isn't allowed to log in.
 */
public class UserBlacklistedException extends Exception {
    /**
     * Serialization version for this exception type.
     */
    private static final long serialVersionUID = 2415582681374275174L;

    public UserBlacklistedException(String message) {
        super(message);
    }
}
