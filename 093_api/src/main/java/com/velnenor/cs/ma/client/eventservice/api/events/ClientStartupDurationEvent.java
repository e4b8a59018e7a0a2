/*
 * Reports how long the client took to start, as a user-behavior record. The constructor passes the
 * duration text to a static builder, which fills an enum-keyed attribute map. The builder wraps
 * that map in a UserBehaviorInfo of type STARTUP and hands it to the superclass constructor.
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.EnumMap;
import java.util.Map;

/**
 * This event holds data defined in UBAttributeKey
 *
 */
public class ClientStartupDurationEvent extends AbstractEvent {
    private static final String EVENT_CATEGORY = "client";
    private static final String EVENT_LABEL = "duration";

    public ClientStartupDurationEvent(String pStartupDuration) {
        super(createUserBehavior(pStartupDuration));
    }

    /**
     * This is static because it runs inside the super(...) call, before the object can be
     * referenced. The duration is stored as given and is not parsed, so "1500" stays the string
     * "1500".
     */
    private static UserBehaviorInfo createUserBehavior(String pStartupDuration) {
        Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        vMap.put(UBAttributeKey.LABEL, EVENT_LABEL);
        vMap.put(UBAttributeKey.EVENT_NUMERIC_VALUE, pStartupDuration);
        return new UserBehaviorInfo(UBType.STARTUP, vMap);
    }
}
