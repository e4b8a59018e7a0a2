package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * Events of this type indicate that the user is denied access to the service. The following sub-sequent
 * events of this type can be posted depending on the reason:
 *<ul><li>{@link Reason#ACCESS_REVOKED}: {@link LogoutRequestEvent}</li></ul>
 */
public class DeniedAccessEvent extends AbstractEvent
{

    /**
     * The list of supported reasons.
     */
    public enum Reason
    {

        /**
         * The user has been denied access from his current access token. This is most likely due to the
         * user being deleted, disabled or locked out.
         */
        ACCESS_REVOKED,

        /**
         * A resource required to create an external access communication channel is missing. This is likely due to a back-office component that could not be reached or is not online.
         */
        MISSING_RESOURCE,

        /**
         * A configuration error in the environment has been discovered.
         */
        ENVIRONMENT_CONFIG_ERROR
    }

    private final Reason aReason;

    private final String aMessage;

    /**
     * Constructs a new instance of {@link DeniedAccessEvent}.
     * 
     * @param pReason
     *            The reason to be denied access.
     * @param pMessage
     *            An informational message intended for further configuration feedback.
     */
    public DeniedAccessEvent(final Reason pReason, final String pMessage)
    {
        // Neither argument is checked, so a null reason or message is kept and returned as is.
        aReason = pReason;
        aMessage = pMessage;
    }

    /**
     * Gets essential information regarding the reason to be denied access.
     * 
     * @return the reason for denied access
     */
    public Reason getReason()
    {
        return aReason;
    }

    /**
     * Gets extra information regarding the related condition in order to aid future troubleshooting.
     * 
     * @return an informational message if applicable, null otherwise.
     */
    public String getMessage()
    {
        // May be null, as the contract above allows, so callers must check before use.
        return aMessage;
    }

}
