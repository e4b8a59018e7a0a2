/*
 * Records a menu click as a user-behavior record of type MENU_CLICK. The menu item name becomes
 * the LABEL under category "menu".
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
public class MenuClickEvent extends AbstractEvent {

    /**
     * CollectLogFilesEvent uses the same category string, so the UBType passed to UserBehaviorInfo
     * is what tells the two records apart.
     */
    private static final String EVENT_CATEGORY = "menu";

    public MenuClickEvent(String pName) {
        super(createUserBehavior(pName));
    }

    private static UserBehaviorInfo createUserBehavior(String pName) {
        Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        vMap.put(UBAttributeKey.LABEL, pName);
        return new UserBehaviorInfo(UBType.MENU_CLICK, vMap);
    }
}
