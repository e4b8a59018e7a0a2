/*
 * Records the result of a password change as a user-behavior record. The caller chooses the UBType
 * and a Status, and the Status text becomes the LABEL under category "password-changed".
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
public class PasswordChangedEvent extends AbstractEvent {

    private static final String EVENT_CATEGORY = "password-changed";

    /**
     * Each constant keeps its lowercase label text, which both getType and toString return.
     */
    public enum Status {
        SUCCESS("success"),
        FAIL("fail");

        private String aType;

        Status(String pType) {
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

    public PasswordChangedEvent(UBType pUbType, Status pStatus) {
        super(createUserBehavior(pUbType, pStatus));
    }

    private static UserBehaviorInfo createUserBehavior(UBType pUbType, Status pStatus) {
        Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        // A null pStatus throws NullPointerException here. toLowerCase leaves the stored labels as
        // they are, so SUCCESS yields "success".
        vMap.put(UBAttributeKey.LABEL, pStatus.getType().toLowerCase());
        return new UserBehaviorInfo(pUbType, vMap);
    }
}
