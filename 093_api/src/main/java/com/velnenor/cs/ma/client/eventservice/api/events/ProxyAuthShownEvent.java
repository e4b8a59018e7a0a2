/*
 * Records the outcome of the proxy authentication prompt as a user-behavior record of type
 * PROXY_AUTH_SHOW. The constructor's boolean selects one of two fixed labels under category
 * "proxy".
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.EnumMap;
import java.util.Map;

public class ProxyAuthShownEvent extends AbstractEvent {

    private static final String EVENT_CATEGORY = "proxy";

    private static final String EVENT_LABEL_OK = "ok";
    private static final String EVENT_LABEL_CANCEL = "cancelled";

    public ProxyAuthShownEvent(boolean pStatus) {
        super(createUserBehavior(pStatus));
    }

    private static UserBehaviorInfo createUserBehavior(boolean pStatus) {
        Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        // true gives "ok" and false gives "cancelled". These are the same label strings that
        // ModelPickerEvent uses, so only the category and the UBType tell the two apart.
        vMap.put(UBAttributeKey.LABEL, pStatus ? EVENT_LABEL_OK : EVENT_LABEL_CANCEL);
        return new UserBehaviorInfo(UBType.PROXY_AUTH_SHOW, vMap);
    }
}
