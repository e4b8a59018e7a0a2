package com.velnenor.cs.ma.fc.core.login;

/**
 * This general exception is thrown in case of failure to login.
 */
public class LoginFailedException extends Exception {

    /**
     * For serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create exception with forwarded message.
     *
     * @param pMessage the message to forward.
     */
    public LoginFailedException(final String pMessage) {
        // Used when there is no underlying exception, so getCause() returns null.
        super(pMessage);
    }

    /**
     * Create exception with forwarded message and cause.
     *
     * @param pMessage the message to forward.
     * @param pCause the root cause of the failure.
     */
    public LoginFailedException(final String pMessage, final Throwable pCause) {
        // Keeps the root cause so subclasses such as CredentialUpdateException can inspect it.
        super(pMessage, pCause);
    }
}
