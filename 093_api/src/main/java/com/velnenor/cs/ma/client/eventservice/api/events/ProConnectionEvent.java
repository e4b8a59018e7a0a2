/*
 * Records a login state as a user-behavior record of type PRO_CONNECTION under category "pro". The
 * constructor's boolean selects one of two fixed labels.
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.EnumMap;
import java.util.Map;

public class ProConnectionEvent extends AbstractEvent {

    private static final String EVENT_CATEGORY = "pro";
    private static final String EVENT_LABEL_LOGGED_IN = "logged_in";
    private static final String EVENT_LABEL_LOGGED_OUT = "logged_out";

    public ProConnectionEvent(boolean pStatus) {
        super(createUserBehavior(pStatus));
    }

    private static UserBehaviorInfo createUserBehavior(boolean pStatus) {
        Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        // true gives "logged_in" and false gives "logged_out", so only these two labels occur for
        // this type.
        vMap.put(UBAttributeKey.LABEL, pStatus ? EVENT_LABEL_LOGGED_IN : EVENT_LABEL_LOGGED_OUT);
        return new UserBehaviorInfo(UBType.PRO_CONNECTION, vMap);
    }
}
