package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * Events of this type indicates that the user's password expires in a specific number of seconds.
 */
public class PasswordExpirationEvent extends AbstractEvent
{

    private final long aSecondsRemaining;

    /**
     * Instantiates a new {@link PasswordExpirationEvent}.
     * 
     * @param pSecondsRemaining
     *            The number of seconds remaining before the
     *            password expires. Zero or negative values are valid values.
     */
    public PasswordExpirationEvent(final long pSecondsRemaining)
    {
        // Zero or negative is accepted and means the password has already expired; no validation
        // is done.
        aSecondsRemaining = pSecondsRemaining;
    }

    /**
     * Gets the number of seconds remaining before the password expires.
     * 
     * @return the seconds remaining
     */
    public long getSecondsRemaining()
    {
        return aSecondsRemaining;
    }

}
