package com.velnenor.cs.ma.client.eventservice.api;

import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.Date;
import java.util.Optional;

/**
 * All event implementations must implement this interface. It provides the {@link #getTimestamp()}
 * method.
 */
public interface Event {

    /**
     * Returns the time when this event was created.
     *
     * @return The time when this object was created
     */
    Date getTimestamp();

    /**
     * Returns the {@link UserBehaviorInfo} associated with the event if there is any.
     *
     * @return The {@code UserBehaviorInfo} if it exists in this {@code Event}, otherwise an empty
     *         {@code Optional}
     */
    Optional<UserBehaviorInfo> getUserBehaviorInfo();
}
