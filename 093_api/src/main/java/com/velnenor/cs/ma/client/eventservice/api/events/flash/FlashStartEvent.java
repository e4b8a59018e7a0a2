/*
 * Builds the user-behaviour record sent when a flash starts. Its label says whether the service is
 * local or downloaded, and it records the USB speed. The auto-flash flag picks between the auto
 * start type and the plain start type, and the record is handed to the AbstractEvent constructor.
 */
package com.velnenor.cs.ma.client.eventservice.api.events.flash;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.EnumMap;
import java.util.Map;

public class FlashStartEvent extends AbstractEvent {

    protected static final String EVENT_CATEGORY = "flash";
    protected static final String EVENT_LABEL_LOCAL = "local-service";
    protected static final String EVENT_LABEL_SERVER = "download-service";

    public FlashStartEvent(boolean pLocalService, String pUsbSpeed, boolean pIsAutoFlashEnabled) {
        super(createUserBehavior(pLocalService, pUsbSpeed, pIsAutoFlashEnabled));
    }

    private static UserBehaviorInfo createUserBehavior(boolean pLocalService, String pUsbSpeed,
            boolean pIsAutoFlashEnabled) {
        Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        // true gives local-service and false gives download-service.
        vMap.put(UBAttributeKey.LABEL, pLocalService ? EVENT_LABEL_LOCAL : EVENT_LABEL_SERVER);
        // An empty speed string is reported as Unknown, while a null one throws
        // NullPointerException from isEmpty, so callers must pass a non-null string.
        vMap.put(UBAttributeKey.USB_SPEED, pUsbSpeed.isEmpty() ? "Unknown" : pUsbSpeed);

        return new UserBehaviorInfo(
                pIsAutoFlashEnabled ? UBType.APPLY_SERVICE_START_AUTO : UBType.APPLY_SERVICE_START,
                        vMap);
    }
}
