/*
 * Marks that the user collected log files, as a user-behavior record of type COLLECT_LOG_FILES.
 * The constructor takes no input, so every instance carries the same category "menu" and label
 * "save".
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
public class CollectLogFilesEvent extends AbstractEvent {
    /**
     * These constants are protected rather than private, so subclasses and classes in this package
     * can read them.
     */
    protected static final String EVENT_CATEGORY = "menu";
    protected static final String EVENT_LABEL = "save";

    public CollectLogFilesEvent() {
        super(createUserBehavior());
    }

    private static UserBehaviorInfo createUserBehavior() {
        Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        vMap.put(UBAttributeKey.LABEL, EVENT_LABEL);
        return new UserBehaviorInfo(UBType.COLLECT_LOG_FILES, vMap);
    }
}
