/*
 * Records a right-click on a report menu entry as a user-behavior record of type
 * REPORT_CLICK_MENU. The entry name becomes the LABEL.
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
public class RightClickEvent extends AbstractEvent {

    /**
     * ReportClickEvent uses the same "report" category string, so records from the two events are
     * told apart only by their UBType.
     */
    private static final String EVENT_CATEGORY = "report";

    public RightClickEvent(String pName) {
        super(createUserBehavior(pName));
    }

    private static UserBehaviorInfo createUserBehavior(String pName) {
        Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        vMap.put(UBAttributeKey.LABEL, pName);
        return new UserBehaviorInfo(UBType.REPORT_CLICK_MENU, vMap);
    }
}
