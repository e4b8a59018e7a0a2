package com.velnenor.cs.ma.client.eventservice.api;

import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.Date;
import java.util.Optional;

/**
 * This class can be extended by an event.
 */
public abstract class AbstractEvent implements Event
{

    /**
     * Never reassigned after construction, so the timestamp is fixed at creation time rather than
     * at delivery or handling.
     */
    private Date aTimeStamp;

    private final Optional<UserBehaviorInfo> aUserBehaviorInfo;

    /**
     * Constructs a new {@link AbstractEvent}. {@link #getTimestamp()} will return a timestamp of
     * creation time.
     */
    public AbstractEvent()
    {
        aTimeStamp = new Date();
        aUserBehaviorInfo = Optional.empty();
    }

    /**
     * Constructs a new {@link AbstractEvent}. {@link #getTimestamp()} will return a timestamp of
     * creation time.
     *
     * @param pUBInfo the related {@link UserBehaviorInfo}
     */
    public AbstractEvent(final UserBehaviorInfo pUBInfo)
    {
        aTimeStamp = new Date();
        // A null argument yields an empty Optional, so getUserBehaviorInfo never returns null from
        // either constructor.
        aUserBehaviorInfo = Optional.ofNullable(pUBInfo);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getTimestamp()
    {
        return aTimeStamp;
    }

    @Override
    public Optional<UserBehaviorInfo> getUserBehaviorInfo()
    {
        return aUserBehaviorInfo;
    }

}
