/*
 * Base class for connection-state events. It stores an Online or Offline label next to the
 * user-behavior info and timestamp that the parent event keeps.
 */
package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

public abstract class AbstractConnectionEvents extends AbstractEvent
{

    /**
     * Enum indicate the label of the connection state from user's view.
     * 
     */
    public enum Label
    {
        Offline,
        Online
    }

    protected static final String EVENT_CATEGORY = "connection";

    private Label aLabel;

    public AbstractConnectionEvents(final Label pLabel, final UserBehaviorInfo pUBInfo)
    {
        super(pUBInfo);
        aLabel = pLabel;

    }

    public String getLabel()
    {
        // Returns the constant name with its capital letter, for example "Offline", unlike the
        // lower-cased label put in the behavior map. A null label passed to the constructor fails
        // here, not when the event is built.
        return aLabel.name();
    }

}
