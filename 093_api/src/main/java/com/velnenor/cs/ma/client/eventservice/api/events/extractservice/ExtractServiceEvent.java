/*
 * Builds the user-behaviour record for extracting services. The constructor passes a freshly built
 * UserBehaviorInfo to the AbstractEvent constructor. The record carries the caller's action, a
 * fixed category, and a single-or-multiple label derived from how many services were selected.
 */
package com.velnenor.cs.ma.client.eventservice.api.events.extractservice;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.EnumMap;
import java.util.Map;

public class ExtractServiceEvent extends AbstractEvent {

    protected static final String EVENT_CATEGORY = "extract-service";
    protected static final String EVENT_LABEL_SINGLE = "single";
    protected static final String EVENT_LABEL_MULTIPLE = "multiple";

    public ExtractServiceEvent(int pNrOfSelectedServices, UBType pAction) {
        super(createUserBehavior(pNrOfSelectedServices, pAction));
    }

    private static UserBehaviorInfo createUserBehavior(int pNrOfSelectedServices, UBType pAction) {
        Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(
                UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        // Only counts above one give the multiple label: 0, 1 or a negative count all yield
        // single, while 3 yields multiple.
        vMap.put(UBAttributeKey.LABEL, (pNrOfSelectedServices > 1) ? EVENT_LABEL_MULTIPLE
                : EVENT_LABEL_SINGLE);
        return new UserBehaviorInfo(pAction, vMap);
    }
}
