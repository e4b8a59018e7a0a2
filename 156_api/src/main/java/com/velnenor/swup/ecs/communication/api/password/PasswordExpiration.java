/*
 * Immutable value pairing the seconds left before a password expires with whether a notification
 * is expected.
 */
package com.velnenor.swup.ecs.communication.api.password;

public class PasswordExpiration {

    /**
     * Stored as given, with no range check, so zero or negative values pass through.
     */
    private final long remainingSeconds;
    private final boolean isNotificationExpected;

    public PasswordExpiration(long remainingSeconds, boolean isNotificationExpected) {
        this.remainingSeconds = remainingSeconds;
        this.isNotificationExpected = isNotificationExpected;
    }

    /** Seconds until the password expires */
    public long getRemainingSeconds() {
        return remainingSeconds;
    }

    public boolean isIsNotificationExpected() {
        return isNotificationExpected;
    }
}
