/*
 * Builds a shutdown user behavior event with a fixed category and label and the client uptime as
 * its event value, and passes it to the base event constructor.
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.EnumMap;
import java.util.Map;

/**
 * User behavior event reporting a shutdown together with the client uptime.
 */
public class ShutdownEvent extends AbstractEvent {

    private static final String EVENT_CATEGORY = "Session";
    private static final String EVENT_LABEL = "Behavior";

    public ShutdownEvent(int pClientUptime) {
        super(createUserBehavior(pClientUptime));
    }

    /**
     * Only the uptime differs between instances, because category and label are constants.
     */
    private static UserBehaviorInfo createUserBehavior(int pClientUptime) {
        final Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(UBAttributeKey.class);

        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        vMap.put(UBAttributeKey.LABEL, EVENT_LABEL);
        // The uptime is stored as decimal text, so 3600 becomes "3600" and a negative number keeps
        // its minus sign.
        vMap.put(UBAttributeKey.EVENT_VALUE, Integer.toString(pClientUptime));
        return new UserBehaviorInfo(UBType.SHUTDOWN, vMap);
    }

}
