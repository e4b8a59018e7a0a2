/*
 * Records the outcome of the model picker as a user-behavior record of type MODEL_PICKER_SHOW. The
 * constructor's boolean is its only input and is turned into one of two fixed labels under
 * category "model-picker".
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.EnumMap;
import java.util.Map;

public class ModelPickerEvent extends AbstractEvent {

    private static final String EVENT_CATEGORY = "model-picker";

    private static final String EVENT_LABEL_OK = "ok";
    private static final String EVENT_LABEL_CANCEL = "cancelled";

    public ModelPickerEvent(boolean pStatus) {
        super(createUserBehavior(pStatus));
    }

    private static UserBehaviorInfo createUserBehavior(boolean pStatus) {
        Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        // true gives "ok" and false gives "cancelled", so no other label can occur for this
        // category.
        vMap.put(UBAttributeKey.LABEL, pStatus ? EVENT_LABEL_OK : EVENT_LABEL_CANCEL);
        return new UserBehaviorInfo(UBType.MODEL_PICKER_SHOW, vMap);
    }
}
