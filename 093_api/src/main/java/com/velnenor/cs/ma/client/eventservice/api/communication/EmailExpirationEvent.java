package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * Events of this type indicates that the user's email expires in a specific
 * number of seconds. The following subsequent events of this type can be posted depending
 * on the reason:
 *<ul><li>Regular {@link EmailExpirationEvent}: {@link RequestEmailTokenEvent}</li></ul>
 */
public class EmailExpirationEvent extends AbstractEvent
{

    /**
     * Zero or negative is allowed and means the e-mail has already expired; no validation is done.
     */
    private final long aSecondsRemaining;

    private final boolean aShowInformation;

    /**
     * Instantiates a new {@link EmailExpirationEvent}.
     * 
     * @param pSecondsRemaining
     *            The number of seconds remaining before the
     *            e-mail expires. Zero or negative values are valid values.
     */
    public EmailExpirationEvent(final long pSecondsRemaining)
    {
        // Defaults to not showing information, so the event is recorded without triggering any
        // user dialog.
        this(pSecondsRemaining, false);
    }

    /**
     * Instantiates a new {@link EmailExpirationEvent}.
     * 
     * @param pSecondsRemaining
     *            The number of seconds remaining before the
     *            e-mail expires. Zero or negative values are valid values.
     * @param pShowInformation
     *            Whether to inform the user about the pending e-mail expiration.
     */
    public EmailExpirationEvent(final long pSecondsRemaining, final boolean pShowInformation)
    {
        aSecondsRemaining = pSecondsRemaining;
        aShowInformation = pShowInformation;
    }

    /**
     * Gets the number of seconds remaining before the e-mail expires.
     * 
     * @return the seconds remaining
     */
    public long getSecondsRemaining()
    {
        return aSecondsRemaining;
    }

    /**
     * Returns whether to inform the user about the pending e-mail expiration.
     * <br>If <code>true</code> is returned it is expected that some form of GUI (dialog etc.) is opened making use of
     * {@link #getSecondsRemaining()}. If <code>false</code> is returned, no interaction should commence but the fact
     * that the {@link EmailExpirationEvent} can still be logged etc.
     *
     * @return <code>true</code> if GUI interaction is to be triggered
     */
    public boolean showInformation()
    {
        // Independent of the remaining seconds; an already expired e-mail may still be flagged as
        // silent.
        return aShowInformation;
    }

}
