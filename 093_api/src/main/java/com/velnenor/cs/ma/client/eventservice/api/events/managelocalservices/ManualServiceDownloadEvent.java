/*
 * Builds the user-behaviour record for a manual service download. The outcome becomes the label,
 * the number of services picks the single or multiple type, and a download speed is added as the
 * numeric value when one is given. Both constructors share one helper, which takes the speed as a
 * nullable Integer so the shorter constructor can pass null for no speed.
 */
package com.velnenor.cs.ma.client.eventservice.api.events.managelocalservices;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.EnumMap;
import java.util.Map;

public class ManualServiceDownloadEvent extends AbstractEvent {

    protected static final String EVENT_CATEGORY = "manual-service-download";

    public enum Status {
        SUCCESS("success"), FAIL("fail"), CANCELLED("cancelled");

        private String aType;

        private Status(String pType) {
            aType = pType;
        }

        public String getType() {
            return aType;
        }

        @Override
        public String toString() {
            return aType.toString();
        }
    }

    /**
     * The int speed is boxed on the way into the helper, so this path always records a numeric
     * value.
     */
    public ManualServiceDownloadEvent(Status pStatus, int pNrOfServices, int pDownloadSpeed) {
        super(createUserBehavior(pStatus, pNrOfServices, pDownloadSpeed));
    }

    public ManualServiceDownloadEvent(Status pStatus, int pNrOfServices) {
        super(createUserBehavior(pStatus, pNrOfServices, null));
    }

    private static UserBehaviorInfo createUserBehavior(Status pStatus, int pNrOfServices,
            Integer pDownloadSpeed) {
        Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        vMap.put(UBAttributeKey.LABEL, pStatus.getType());
        // The numeric value is only reported when a download speed is known
        if (pDownloadSpeed != null) {
            vMap.put(UBAttributeKey.EVENT_NUMERIC_VALUE, Integer.toString(pDownloadSpeed));
        }
        // A count of 1 or less maps to SINGLE, so 0 also counts as single, and 2 maps to MULTIPLE.
        return new UserBehaviorInfo(pNrOfServices > 1 ? UBType.MULTIPLE : UBType.SINGLE, vMap);
    }
}
