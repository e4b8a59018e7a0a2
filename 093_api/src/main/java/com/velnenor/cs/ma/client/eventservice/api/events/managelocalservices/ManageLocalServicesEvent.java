/*
 * Builds the user-behaviour record for a local-service management action. The caller supplies the
 * action type directly, and the helper adds a fixed category plus a single-or-multiple label
 * computed from the selected count. The record is then passed to the AbstractEvent constructor.
 */
package com.velnenor.cs.ma.client.eventservice.api.events.managelocalservices;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.EnumMap;
import java.util.Map;

public class ManageLocalServicesEvent extends AbstractEvent {

    protected static final String EVENT_CATEGORY = "manage-local-services";
    protected static final String EVENT_LABEL_SINGLE = "single";
    protected static final String EVENT_LABEL_MULTIPLE = "multiple";

    public ManageLocalServicesEvent(int pNrOfSelectedServices, UBType pAction) {
        super(createUserBehavior(pNrOfSelectedServices, pAction));
    }

    private static UserBehaviorInfo createUserBehavior(int pNrOfSelectedServices, UBType pAction) {
        Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(
                UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        // Any count of one or less, including zero, is labelled single, while 2 or more is
        // labelled multiple.
        vMap.put(UBAttributeKey.LABEL, (pNrOfSelectedServices > 1) ? EVENT_LABEL_MULTIPLE
                : EVENT_LABEL_SINGLE);
        return new UserBehaviorInfo(pAction, vMap);
    }
}
