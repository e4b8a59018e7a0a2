/*
 * Records a report button click as a user-behavior record of type REPORT_CLICK_BUTTON. The given
 * name becomes the LABEL under category "report".
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.EnumMap;
import java.util.Map;

public class ReportClickEvent extends AbstractEvent {

    private static final String EVENT_CATEGORY = "report";

    public ReportClickEvent(String pName) {
        super(createUserBehavior(pName));
    }

    private static UserBehaviorInfo createUserBehavior(String pName) {
        Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        // The name is stored as given; a null name becomes a null value in the EnumMap.
        vMap.put(UBAttributeKey.LABEL, pName);
        return new UserBehaviorInfo(UBType.REPORT_CLICK_BUTTON, vMap);
    }
}
