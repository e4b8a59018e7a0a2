package com.velnenor.cs.ma.fc.core.login;

/**
 * This type of login exception is thrown in case maximum times of login attempts has been reached.
 */
public class MaxNumberOfLoginAttemptsReachedException extends LoginFailedException {

    /**
     * For serialization.
     */
    private static final long serialVersionUID = 1L;

    public MaxNumberOfLoginAttemptsReachedException() {
        // Always uses the same fixed message, so callers tell this case apart by type, not by
        // text.
        super("Too many failed login attempts");
    }
}
