/*
 * Records a service download as a user-behavior record of type SERVICE_DOWNLOADED. The source
 * becomes the LABEL, and the size and speed are stored as decimal strings under two numeric
 * attributes.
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
public class ServiceDownloadedEvent extends AbstractEvent {
    private static final String EVENT_CATEGORY = "service";

    public ServiceDownloadedEvent(String pSource, long pSize, long pSpeed) {
        super(createUserBehavior(pSource, pSize, pSpeed));
    }

    private static UserBehaviorInfo createUserBehavior(String pSource, long pSize, long pSpeed) {
        Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        // A null source is recorded as "Unknown" instead of a null value.
        vMap.put(UBAttributeKey.LABEL, (pSource == null) ? "Unknown" : pSource);
        // Long.toString keeps the exact value, so a size of 1048576 becomes "1048576" and a
        // negative value keeps its minus sign.
        vMap.put(UBAttributeKey.EVENT_NUMERIC_VALUE, Long.toString(pSize));
        vMap.put(UBAttributeKey.DL_SPEED_NUMERIC, Long.toString(pSpeed));
        return new UserBehaviorInfo(UBType.SERVICE_DOWNLOADED, vMap);
    }
}
