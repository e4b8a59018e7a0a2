/*
 * Builds a user behavior event of the AWS public key type with a fixed category and the host as
 * its label, and hands it to the base event constructor.
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.EnumMap;
import java.util.Map;

/**
 * User behavior event reporting that an AWS public key was used for a host.
 */
public class AWSPubKeyUsageEvent extends AbstractEvent {

    private static final String EVENT_CATEGORY = "AWSPublicKeyUsed";

    /**
     * Passes nothing to the base class, so no user behavior info is built here.
     */
    public AWSPubKeyUsageEvent() {
    }

    public AWSPubKeyUsageEvent(String pHost) {
        super(createUserBehavior(pHost));
    }

    private static UserBehaviorInfo createUserBehavior(String pHost) {
        final Map<UBAttributeKey, String> vMap = new EnumMap<UBAttributeKey, String>(UBAttributeKey.class);
        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        // EnumMap accepts null values, so a null host is stored as a null label.
        vMap.put(UBAttributeKey.LABEL, pHost);
        return new UserBehaviorInfo(UBType.AWS_PUBLIC_KEY, vMap);
    }

}
