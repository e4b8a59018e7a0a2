/*
 * Records the device-session-logging status as a user-behavior record of type
 * DEVICE_SESSION_LOGGING. The caller's status string becomes the LABEL under a fixed category.
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.EnumMap;
import java.util.Map;

public class DeviceSessionLoggingEvent extends AbstractEvent {

    private static final String EVENT_CATEGORY = "device-session-logging-used";

    /**
     * These four labels are public so callers can pass one of them to the constructor. The
     * constructor does not check that the status is one of them, so any string, including null, is
     * recorded as given.
     */
    public static final String EVENT_LABEL_ATT_ON = "att-on";
    public static final String EVENT_LABEL_ATT_OFF = "att-off";
    public static final String EVENT_LABEL_DEFAULT_ON = "default-on";
    public static final String EVENT_LABEL_DEFAULT_OFF = "default-off";

    public DeviceSessionLoggingEvent(String pStatus) {
        super(createUserBehavior(pStatus));
    }

    private static UserBehaviorInfo createUserBehavior(String pStatus) {
        Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        vMap.put(UBAttributeKey.LABEL, pStatus);
        return new UserBehaviorInfo(UBType.DEVICE_SESSION_LOGGING, vMap);
    }
}
