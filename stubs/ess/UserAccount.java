/*
 * Stand-in for the ESS server: one user of its data folder (users/<name>.properties).
 */
package ess;

import com.sonyericsson.cs.ma3.common.security.Crypt;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

/**
 * A user as its file gives it: the password (as the client crypts it, for a user registered
 * through the servlet server), the mail address, the state of the account (ACTIVE or the reason that
 * the server gives when it refuses the login: LOCKED_OUT, DISABLED, DELETED, PENDING_APPROVAL,
 * EMAIL_NOT_VERIFIED, or EXPIRED_PASSWORD and FORCE_CHANGE, which let the user change the password
 * only), its authorities, its access areas and the day its password expires.
 */
class UserAccount {

    static final String PASSWORD = "password";
    /** The password as the client crypts it (Crypt of 191_common), in hex: a registered user's. */
    static final String CRYPTED_PASSWORD = "password.sha1";
    static final String EMAIL = "email";
    static final String STATE = "state";
    static final String PASSWORD_EXPIRES = "password.expires";
    static final String ACTIVE = "ACTIVE";

    private static final String EXPIRED_PASSWORD = "EXPIRED_PASSWORD";
    private static final String FORCE_CHANGE = "FORCE_CHANGE";

    private final String aName;
    private final Properties aProperties;

    UserAccount(String pName, Properties pProperties) {
        aName = pName;
        aProperties = pProperties;
    }

    String getName() {
        return aName;
    }

    /**
     * The plain password where the file gives one, else the crypted one.
     */
    boolean hasPassword(String pPassword) {
        if (aProperties.getProperty(PASSWORD) == null && aProperties.getProperty(CRYPTED_PASSWORD) != null) {
            return aProperties.getProperty(CRYPTED_PASSWORD).trim()
                .equalsIgnoreCase(HexFormat.of().formatHex(Crypt.cryptPassword(pPassword)));
        }
        return pPassword.equals(aProperties.getProperty(PASSWORD));
    }

    /**
     * @return the mail address of the user, or null where the file gives none
     */
    String getEmail() {
        String vEmail = aProperties.getProperty(EMAIL, "").trim();
        return vEmail.isEmpty() ? null : vEmail;
    }

    private String getState() {
        return aProperties.getProperty(STATE, ACTIVE).trim();
    }

    /**
     * @return the reason for which the server refuses this user everything, or null
     */
    String getRefusal() {
        String vState = getState();
        return vState.equals(ACTIVE) || vState.equals(EXPIRED_PASSWORD) || vState.equals(FORCE_CHANGE) ? null : vState;
    }

    /**
     * @return true if the user must change the password before anything else: its state says so,
     *         or its password has expired
     */
    boolean isPasswordChangeRequired() {
        return getState().equals(EXPIRED_PASSWORD) || getState().equals(FORCE_CHANGE)
            || getSecondsLeft(Clock.systemUTC()) <= 0;
    }

    /**
     * @return FORCE_CHANGE when an administrator asked for the change, else EXPIRED_PASSWORD
     */
    String getPasswordChangeReason() {
        return getState().equals(FORCE_CHANGE) ? FORCE_CHANGE : EXPIRED_PASSWORD;
    }

    /**
     * @return the seconds until the password expires at the start of its expiry day (UTC): none
     *         left when the state asks for a change, Long.MAX_VALUE when it never expires
     */
    long getSecondsLeft(Clock pClock) {
        if (getState().equals(EXPIRED_PASSWORD) || getState().equals(FORCE_CHANGE)) {
            return 0;
        }
        String vExpires = aProperties.getProperty(PASSWORD_EXPIRES, "").trim();
        if (vExpires.isEmpty()) {
            return Long.MAX_VALUE;
        }
        return Duration.between(pClock.instant(), LocalDate.parse(vExpires).atStartOfDay(ZoneOffset.UTC).toInstant())
            .getSeconds();
    }

    List<String> getAuthorities() {
        return EssData.getList(aProperties, "authorities");
    }

    /**
     * @return the access areas (euca, internal, developer-world) of the user
     */
    List<String> getAreas() {
        return EssData.getList(aProperties, "areas");
    }

    /**
     * @return the Developer World account of the user, or null
     */
    String getDeveloperWorldUser() {
        String vUser = aProperties.getProperty("developer.world.user", "").trim();
        return vUser.isEmpty() ? null : vUser;
    }
}
