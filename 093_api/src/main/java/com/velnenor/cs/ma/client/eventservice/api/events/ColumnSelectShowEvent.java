/*
 * Records that a table column was shown. The column name becomes the LABEL under category
 * "column", and the map is wrapped as a COLUMN_SELECT_SHOW user-behavior record for the superclass
 * constructor.
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.EnumMap;
import java.util.Map;

public class ColumnSelectShowEvent extends AbstractEvent {

    /**
     * ColumnSelectHideEvent uses the same category, so only the UBType tells a show record from a
     * hide record.
     */
    private static final String EVENT_CATEGORY = "column";

    public ColumnSelectShowEvent(String pColumn) {
        super(createUserBehavior(pColumn));
    }

    private static UserBehaviorInfo createUserBehavior(String pColumn) {
        Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        vMap.put(UBAttributeKey.LABEL, pColumn);
        return new UserBehaviorInfo(UBType.COLUMN_SELECT_SHOW, vMap);
    }
}
