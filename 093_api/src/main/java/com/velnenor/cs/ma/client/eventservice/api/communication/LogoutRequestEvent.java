package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * This type of event can have several causes, indicated in the {@link LogoutCause} enumeration.
 * Those indicates whether the logout is due to being forced, or what is the activity that should
 * be displayed to the user.
 * The forced logout should not display any input information and
 * instead cleanly log out the user from all user contexts.
 * A non-forced logout will display information on the cause of the logout request.
 * The subsequent events can be the following one:
 *<ul><li>{@link OnlineCheckEvent} will be posted if {@link #isForced()} is <code>false</code></li></ul>
 */
public class LogoutRequestEvent extends AbstractEvent
{

    /**
     * This enumeration lists the possible causes for a {@link LogoutRequestEvent}.
     */
    public enum LogoutCause
    {

        /**
         * The network connectivity has been lost, either because
         * of Connection Issue or Proxy Issue. In this case an informational message will be present and the request will not be forced.
         */
        NO_CONNECTION,

        /**
         * The product sync is failing.
         * In this case an informational message will be present and the request will not be forced.
         */
        PRODUCT_SYNC_FAILED,

        /**
         * The account has been locked out.
         * In this case an informational message will be present and the request will not be forced.
         */
        LOCKED_OUT,

        /**
         * The account has been disabled.
         * In this case an informational message will be present and the request will not be forced.
         */
        DISABLED,

        /**
         * The account has been deleted. The user data should be removed locally.
         * In this case an informational message may or may not be present and the request will be forced.
         */
        DELETED,

        /**
         * The e-mail verification process is incomplete - login is denied until it is finalized.
         * An informational message may or may not be present and the request will be forced as long as no informational message is passed.
         */
        EMAIL_NOT_VERIFIED,

        /**
         * The account is not yet approved.
         * An informational message may or may not be present and the request will be forced as long as no informational message is passed.
         */
        PENDING_APPROVAL
    }

    /**
     * Set only by the caller; nothing here ties it to the cause, so the per-cause forced rules in
     * LogoutCause rely on the code that posts the event.
     */
    private boolean aForced;

    private LogoutCause aCause;

    /**
     * Constructs a new instance of {@link LogoutRequestEvent}.
     * 
     * @param pForced
     *            <code>True</code> if an silent logout should be performed, <code>false</code> otherwise.
     * @param pCause
     *            The reason for the logout request.
     */
    public LogoutRequestEvent(final boolean pForced, final LogoutCause pCause)
    {
        // Neither value is checked, so a null cause is stored and returned unchanged.
        aForced = pForced;
        aCause = pCause;
    }

    /**
     * Returns whether the logout should be silent or not.
     * 
     * @return <code>true</code> if the logout should be silent,<br>
     * <code>false</code> if an informational message has been passed, instructing the GUI to make a notification to the user in that regard.
     */
    public boolean isForced()
    {
        // When false, an OnlineCheckEvent is expected to follow, as described for this class.
        return aForced;
    }

    /**
     * Returns the cause of the logout request.
     * 
     * @return the cause for the logout
     */
    public LogoutCause getLogoutCause()
    {
        return aCause;
    }

}
