/*
 * Builds the user-behaviour record sent when a flash ends. The outcome becomes the label, the
 * running time becomes the numeric value, and whether flashing had actually started picks between
 * the two end types. The work sits in a static helper because Java requires the superclass
 * constructor call to come first, so the record must be built before it.
 */
package com.velnenor.cs.ma.client.eventservice.api.events.flash;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.EnumMap;
import java.util.Map;

public class FlashEndEvent extends AbstractEvent {

    protected static final String EVENT_CATEGORY = "flash";

    public enum Status {
        /**
         * Each constant carries the label text that its toString returns, e.g. FAIL reports
         * flash-fail.
         */
        SUCCESS("flash-success"), FAIL("flash-fail"), CANCELLED("flash-cancelled");

        private final String aName;

        private Status(String pName) {
            aName = pName;
        }

        @Override
        public String toString() {
            return aName;
        }
    }

    public FlashEndEvent(Status pStatus, int pRunningTime, boolean pFlashStarted) {
        super(createUserBehavior(pStatus, pRunningTime, pFlashStarted));
    }

    private static UserBehaviorInfo createUserBehavior(Status pStatus, int pRunningTime,
            boolean pFlashStarted) {
        Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        // pStatus must be non-null, since toString is called on it here.
        vMap.put(UBAttributeKey.LABEL, pStatus.toString());
        vMap.put(UBAttributeKey.EVENT_NUMERIC_VALUE, Integer.toString(pRunningTime));
        return new UserBehaviorInfo(
                pFlashStarted ? UBType.APPLY_SERVICE_END : UBType.APPLY_SERVICE_END_EARLY, vMap);
    }
}
