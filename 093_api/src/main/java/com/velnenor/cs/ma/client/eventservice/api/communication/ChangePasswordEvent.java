package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

import java.util.List;

/**
 * Events of this type denotes two things: 1) The user will be prompted by the GUI to change his password
 * and 2) The change must be done in the context of an authenticated session.
 */
public class ChangePasswordEvent extends AbstractEvent
{

    private final List<String> aReasons;

    /**
     * Constructs a new instance of {@link ChangePasswordEvent}.
     * 
     * @param pReasons the list of reasons of a forced password change
     * 
     */
    public ChangePasswordEvent(final List<String> pReasons)
    {
        // Defensive immutable copy; a null list or any null element throws NullPointerException,
        // and later caller edits have no effect.
        aReasons = List.copyOf(pReasons);
    }

    /**
     * Returns the list of reasons of a forced password change in a textual description form. The list should be
     * presented in an appropriate form to the user (e.g. plain text or HTML) in a GUI.
     * 
     * @return the reasons of a forced password change
     */
    public List<String> getReasons()
    {
        return aReasons;
    }

}
