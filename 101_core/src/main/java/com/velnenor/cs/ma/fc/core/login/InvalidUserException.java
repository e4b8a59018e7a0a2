package com.velnenor.cs.ma.fc.core.login;

/**
 * Exception which is thrown if something is invalid with the user context.
 *
 */
public class InvalidUserException extends LoginException2 {

    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message; the cause stays null.
     */
    public InvalidUserException(String aMsg) {
        super(aMsg);
    }

    /**
     * Keeps the underlying cause so the original stack trace is retained.
     */
    public InvalidUserException(String aMsg, Throwable aThr) {
        super(aMsg, aThr);
    }
}
