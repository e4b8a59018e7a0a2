package com.velnenor.cs.generic.progress;

/**
 * This type of exception shall be thrown by services that detects
 * that the user has (via some user interface) requested a cancellation
 * of the ongoing operation or command.
 */
public final class UserCanceledException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * The message should say which operation was cancelled by the user.
     */
    public UserCanceledException(String pMessage)
    {
        super(pMessage);
    }

    /**
     * For cancellation with no detail message; being unchecked, it may pass through code that does
     * not declare it.
     */
    public UserCanceledException()
    {
        super();
    }
}
