package com.velnenor.swup.ecs.communication.impl.representations;

import com.velnenor.swup.ecs.communication.api.password.PasswordExpiration;

import java.util.Properties;

/**
 * Creates {@link PasswordExpiration} from the password state that the server sends as plain
 * "name=value" lines: the seconds left until the password expires and whether the user is to be
 * told.
 */
public class ECSPasswordExpirationFactory {

    /** Seconds until the password expires; zero or less for an expired password. */
    public static final String REMAINING_SECONDS = "remaining-seconds";

    /** True when the user is to be told that the password expires soon. */
    public static final String NOTIFICATION_EXPECTED = "notification-expected";

    /**
     * A missing or malformed number of seconds throws NumberFormatException; a missing
     * notification flag reads as false.
     */
    public static PasswordExpiration create(Properties pPasswordState) {
        return new PasswordExpiration(Long.parseLong(pPasswordState.getProperty(REMAINING_SECONDS, "").trim()),
                Boolean.parseBoolean(pPasswordState.getProperty(NOTIFICATION_EXPECTED, "").trim()));
    }
}
