package com.velnenor.cs.ma.fc.core.login;

/**
 * This exception will be thrown if the client doesn't support password changes.
 */
public class PasswordNotChangeableException extends LoginFailedException {

    /**
     * For serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message and no cause, since the refusal comes from the client rather than
     * from a failure.
     */
    public PasswordNotChangeableException(final String pMessage) {
        super(pMessage);
    }
}
