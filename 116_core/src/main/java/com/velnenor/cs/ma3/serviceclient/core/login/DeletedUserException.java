package com.velnenor.cs.ma3.serviceclient.core.login;

/**
 * Signals that the user account has been deleted and hence isn't allowed to log in.
 */
public class DeletedUserException extends Exception {
    /**
     * Serialization version for this exception type.
     */
    private static final long serialVersionUID = 1L;

    public DeletedUserException(String message) {
        super(message);
    }
}
