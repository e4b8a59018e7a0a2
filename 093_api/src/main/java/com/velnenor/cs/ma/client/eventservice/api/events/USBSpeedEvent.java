/*
 * Records a USB speed as a user-behavior record of type USB_SPEED. The speed text becomes the
 * LABEL under category "usb".
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.EnumMap;
import java.util.Map;

public class USBSpeedEvent extends AbstractEvent {

    private static final String EVENT_CATEGORY = "usb";

    public USBSpeedEvent(String pSpeed) {
        super(createUserBehavior(pSpeed));
    }

    private static UserBehaviorInfo createUserBehavior(String pSpeed) {
        Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        // The speed is stored as given, with no parsing or check, so any string, or null, becomes
        // the label.
        vMap.put(UBAttributeKey.LABEL, pSpeed);
        return new UserBehaviorInfo(UBType.USB_SPEED, vMap);
    }
}
