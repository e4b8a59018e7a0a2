/*
 * Holds a JWT access token and keeps a status for it, judged first from the token's own expiry
 * claim and then by a backend check. The no-argument constructor gives an object with status NONE
 * and no token. The token constructor starts a timer that calls isValid at a fixed interval.
 * isValid refreshes the status locally, sends still-usable tokens to the looked-up
 * CommunicationManager together with the installation id, and maps backend rejections to a
 * ServiceResultType through setInvalid. setInvalid stores a UI message and stops the timer. The
 * tooltip and image methods only read the resulting status, and hasToken decides whether the JWT
 * may be decoded at all.
 */
package com.velnenor.cs.ma.client.yubikey;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.elevatedaccess.ElevatedAccessErrorMessage;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.IYubiKeyToken;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.preferences.DonglesPreferencePage;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;

import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This implementation of IYubiKeyToken represents the (valid) access token
 * for authentication of the service requests.
 *
 */
public class YubiKeyToken implements IYubiKeyToken {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Null when the no-argument constructor is used; code decodes it only after hasToken confirms
     * a status that the token constructor can lead to.
     */
    private String aJwtToken;

    /**
     * Written only by setInvalid and shown by getToolTipText only while the status is INVALID.
     */
    private String aMessage;

    /**
     * Written both by callers and by the timer thread through isValid and updateStatus.
     */
    private DongleStatus aStatus;

    /**
     * One-way flag: setSkipAutoRun sets it to true and nothing in this class resets it.
     */
    private boolean aSkipAutoRun = false;

    /**
     * Stays null for the no-argument constructor, so each cancel call checks for null first.
     */
    private Timer aValidationChecker;

    /**
     * Constructor, used when no token exist.
     */
    public YubiKeyToken() {
        aStatus = DongleStatus.NONE;
    }

    /**
     * Constructor when the token is valid.
     *
     * @param pToken
     *            The valid jwt token.
     * @param pValidationInterval
     *            Time interval to run validation test on, used both for initial
     *            delay and task period
     */
    public YubiKeyToken(String pToken, long pValidationInterval) {
        aJwtToken = pToken;
        aStatus = DongleStatus.VALID;
        // The timer starts last because its task decodes aJwtToken and reads aStatus, which must
        // already be set.
        startValidationChecker(pValidationInterval);
    }

    private void startValidationChecker(long pValidationInterval) {
        TimerTask vTask = new TimerTask() {

            @Override
            public void run() {
                // The boolean result is dropped; the run matters only for its status changes and
                // the timer cancellations.
                isValid();
            }
        };
        aValidationChecker = new Timer("TokenValidationChecker");
        // Fixed-delay schedule with the same value used as delay and period. For example, 60000
        // gives a first check after 60 s and then roughly every 60 s until cancel is called.
        aValidationChecker.schedule(vTask, pValidationInterval, pValidationInterval);
    }

    /**
     * Update the status of the token.
     *
     * @param pDate
     *            Date to be used when validation of token.
     *
     * @return True if the date is given and does not match the issued date.
     */
    public boolean updateStatus(Date pDate) {
        boolean vForceUpdate = false;

        // Without a token the status is left as it is and the method returns false.
        if (hasToken()) {
            DecodedJWT vJWT = JWT.decode(aJwtToken);

            boolean vExpired = vJWT.getExpiresAt().before(new Date());
            // 3600000 ms is one hour. For example, a token whose expiry is 30 minutes ahead is not
            // expired but is before now+1h, so its status becomes EXPIRES_SOON.
            boolean vExpiresSoon = vJWT.getExpiresAt()
                    .before(new Date(System.currentTimeMillis() + 3600000));
            // A null date never forces an update, and isValid relies on that. Otherwise the
            // issued-at claim must equal pDate exactly, to the millisecond, under Date.equals.
            vForceUpdate = pDate != null && !vJWT.getIssuedAt().equals(pDate);

            // Expired is tested first because an expired token also passes the expires-soon test.
            if (vExpired) {
                aStatus = DongleStatus.EXPIRED;
            } else if (vExpiresSoon) {
                aStatus = DongleStatus.EXPIRES_SOON;
            } else {
                aStatus = DongleStatus.VALID;
            }
        }

        return vForceUpdate;
    }

    /**
     * Set the token as invalid with specified reason.
     *
     * @param pResultType
     *            Reason for why the token is invalid.
     */
    public void setInvalid(ServiceResultType pResultType) {
        // Once the status is INVALID, hasToken returns false, so the JWT is no longer decoded and
        // the tooltip falls back to aMessage.
        aStatus = DongleStatus.INVALID;
        switch (pResultType) {
        case USER_NOT_ALLOWED_TO_USE_ACTIVATION_DONGLE:
            aMessage = EmmaUIMessages.DonglesErrorMessage_NotRegisteredUser;
            break;
        case YUBIKEY_NOT_REGISTERED:
            aMessage = EmmaUIMessages.DonglesErrorMessage_NotRegistered;
            break;
        case YUBIKEY_DONGLE_IS_DEACTIVATED:
            aMessage = EmmaUIMessages.DonglesErrorMessage_Deactivated;
            break;
        case YUBIKEY_TOKEN_IS_INVALID:
            aMessage = EmmaUIMessages.DonglesErrorMessage_NotValid;
            break;
        case YUBIKEY_DONGLE_USED_ON_OTHER_CLIENT:
            aMessage = EmmaUIMessages.DonglesErrorMessage_DongleUsedOnOtherClient;
            break;
        case YUBIKEY_NOT_POSSIBLE_TO_VALIDATE:
            aMessage = EmmaUIMessages.DonglesErrorMessage_VerificationError;
            break;
        case YUBIKEY_NOT_AUTHORIZED:
            aMessage = EmmaUIMessages.ActivationDongleAuthenticationError;
            break;
        default:
            // Any result type without its own case, such as INTERNAL_APPLICATION_ERROR, leaves an
            // empty tooltip message.
            aMessage = "";
        }

        // A cancelled Timer cannot be rescheduled, so an invalidated token is never checked
        // periodically again.
        if (aValidationChecker != null) {
            aValidationChecker.cancel();
        }
    }

    /**
     * Returns a description of this access token that can be presented as a tool
     * tip in the UI.
     *
     * @return The token description
     */
    public String getToolTipText() {
        if (hasToken()) {
            return new DonglesPreferencePage().getTokenInfo(JWT.decode(aJwtToken),
                    DongleStatus.EXPIRED.equals(aStatus), DongleStatus.EXPIRES_SOON.equals(aStatus));
        } else if (DongleStatus.INVALID.equals(aStatus)) {
            return aMessage;
        } else {
            return EmmaUIMessages.DonglesPreferencePage_NoAccessTokenSet;
        }
    }

    /*
     *
     * {@inheritDoc}
     */
    @Override
    public String getJwtToken() {
        return aJwtToken;
    }

    /*
     *
     * {@inheritDoc}
     */
    @Override
    public boolean isValid() {
        boolean vValidToken = false;
        // Passes null so only the expiry-based status is refreshed and no forced update is
        // reported.
        updateStatus(null);

        // Only VALID and EXPIRES_SOON tokens reach the backend. EXPIRED tokens go to the
        // else-branch below, and NONE or INVALID tokens do nothing.
        if (DongleStatus.VALID.equals(aStatus) || DongleStatus.EXPIRES_SOON.equals(aStatus)) {

            CommunicationManager vESSCommunicationManager = LookupServices.getService(getClass(),
                    CommunicationManager.class);

            try {
                String vClientInstallId = SessionProperties.getInstance().getInstallationId();
                vESSCommunicationManager.validateAccessToken(getJwtToken(), vClientInstallId);
                // Reached only when validateAccessToken returns without throwing, which is the
                // only path that returns true.
                vValidToken = true;

            } catch (Exception pEx) {
                // Reasons are tested in a fixed order and the first match wins. If nothing
                // matches, the result stays INTERNAL_APPLICATION_ERROR, the token is not
                // invalidated, and the failure is only logged.
                if (pEx instanceof BadRequestException vBadRequestException) {

                    ServiceResultType vResultType = ServiceResultType.INTERNAL_APPLICATION_ERROR;
                    boolean vInvalidateToken = false;
                    List<String> vReasons = vBadRequestException.getReasons();
                    if (vReasons.contains(ElevatedAccessErrorMessage.SECURITY_KEY_INCORRECT_USER.name())) {
                        vResultType = ServiceResultType.USER_NOT_ALLOWED_TO_USE_ACTIVATION_DONGLE;
                        vInvalidateToken = true;
                    } else if (vReasons.contains(ElevatedAccessErrorMessage.SECURITY_KEY_INACTIVE.name())) {
                        vResultType = ServiceResultType.YUBIKEY_DONGLE_IS_DEACTIVATED;
                        vInvalidateToken = true;
                    } else if (vReasons.contains(ElevatedAccessErrorMessage.SECURITY_KEY_NOT_REGISTERED.name())) {
                        vResultType = ServiceResultType.YUBIKEY_NOT_REGISTERED;
                        vInvalidateToken = true;
                    } else if (vReasons.contains(ElevatedAccessErrorMessage.SECURITY_KEY_OTP_VERIFICATION_FAILURE.name())) {
                        vResultType = ServiceResultType.YUBIKEY_NOT_POSSIBLE_TO_VALIDATE;
                        vInvalidateToken = true;
                    } else if (vReasons.contains(ElevatedAccessErrorMessage.SECURITY_TOKEN_INVALID.name())) {
                        vResultType = ServiceResultType.YUBIKEY_TOKEN_IS_INVALID;
                        vInvalidateToken = true;
                    } else if (vReasons.contains(ElevatedAccessErrorMessage.SECURITY_KEY_ACTIVE_ON_OTHER_CLIENT.name())) {
                        vResultType = ServiceResultType.YUBIKEY_DONGLE_USED_ON_OTHER_CLIENT;
                        vInvalidateToken = true;
                    } else if (vReasons.contains(ElevatedAccessErrorMessage.SECURITY_TOKEN_HAS_EXPIRED.name())) {
                        // The backend's expiry claim is checked against the local clock. If the
                        // token really expired, the status stays EXPIRED without invalidation, and
                        // the next timer run cancels the timer through the else-branch. If the
                        // local clock disagrees, the token is treated as invalid.
                        updateStatus(null);
                        if (DongleStatus.EXPIRED.equals(aStatus)) {
                            vResultType = ServiceResultType.YUBIKEY_TOKEN_EXPIRED;
                        } else {
                            vResultType = ServiceResultType.YUBIKEY_TOKEN_IS_INVALID;
                            vInvalidateToken = true;
                        }
                    }
                    if (vInvalidateToken) {
                        setInvalid(vResultType);
                    }
                    aLogger.debug("Validation failed with " + vResultType.name(), pEx);
                } else if (pEx instanceof AuthorizationException) {
                    // An authorization failure invalidates the token, which also stops the timer.
                    setInvalid(ServiceResultType.YUBIKEY_NOT_AUTHORIZED);
                    aLogger.debug("Authentication failure during token validation.", pEx);
                } else if (pEx instanceof UnknownHostException || pEx instanceof IllegalStateException) {
                    // Network-type failures leave the status unchanged so the next timer run
                    // retries. The online check only decides whether anything is logged.
                    boolean vOnline = vESSCommunicationManager.isOnline(false);
                    if (!vOnline) {
                        aLogger.debug("Not possible to reach backend, client offline.", pEx);
                    }
                } else {
                    // Any other exception also leaves the status as it is for a retry.
                    aLogger.debug("Unhandled exception when validating token.", pEx);
                }
            }
        } else if (DongleStatus.EXPIRED.equals(aStatus) && aValidationChecker != null) {
            // No backend call is made for an expired token, and periodic checking stops.
            aValidationChecker.cancel();
        }

        return vValidToken;
    }

    /**
     * Returns whether a token is set, i.e. the status is valid, expires soon or expired.
     *
     * @return True if a token is set
     */
    public boolean hasToken() {
        // Decided from the status alone, not from aJwtToken. EXPIRED still counts as having a
        // token so its details can be shown.
        if (!DongleStatus.VALID.equals(aStatus) && !DongleStatus.EXPIRES_SOON.equals(aStatus) &&
                !DongleStatus.EXPIRED.equals(aStatus)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Get the image key for this token according to status.
     * If <code>pIsDarkMode</code> is true, a path to a dark mode image is returned.
     *
     * @param pIsDarkMode If use the images in dark mode
     * @return The image key
     */
    public String getImageKey(boolean pIsDarkMode) {
        // INVALID and EXPIRED share one image; each of the five current constants has its own
        // case.
        switch (aStatus) {
        case NONE:
            return pIsDarkMode ? "images/16x32-token-not-set_dark.png" : "images/16x32-token-not-set.png";
        case VALID:
            return pIsDarkMode ? "images/16x32-token-valid_dark.png" : "images/16x32-token-valid.png";
        case INVALID:
        case EXPIRED:
            return pIsDarkMode ? "images/16x32-token-expired_dark.png" : "images/16x32-token-expired.png";
        case EXPIRES_SOON:
            return pIsDarkMode ? "images/16x32-token-expires_dark.png" : "images/16x32-token-expires.png";
        default:
            return null;
        }
    }

    /**
     * Returns the date when this token was issued, or <code>null</code> if it
     * does not currently have an access token/was not validated successfully.
     *
     * @return The date of issue, or null
     */
    public Date getCurrentIssuedDate() {
        // Null whenever hasToken is false, including after setInvalid.
        Date vIssueDate = null;
        if (hasToken()) {
            DecodedJWT vJWT = JWT.decode(aJwtToken);
            vIssueDate = vJWT.getIssuedAt();
        }
        return vIssueDate;
    }

    public boolean getSkipAutoRun() {
        return aSkipAutoRun;
    }

    public void setSkipAutoRun() {
        aSkipAutoRun = true;
    }

    /**
     * VALID, EXPIRES_SOON and EXPIRED mean a decodable token is held. NONE and INVALID mean it is
     * not.
     */
    private enum DongleStatus {
        NONE,
        VALID,
        INVALID,
        EXPIRES_SOON,
        EXPIRED
    }
}
