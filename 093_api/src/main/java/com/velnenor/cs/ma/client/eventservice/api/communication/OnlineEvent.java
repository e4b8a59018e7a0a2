/*
 * Online connection event whose only extra data is a user-behavior record. The record is built
 * from the seconds since the last switch, which the builder passes through the protected
 * constructor.
 */
package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.EnumMap;
import java.util.Map;

public class OnlineEvent extends AbstractConnectionEvents
{

    protected OnlineEvent(final int pTimeSinceLastChange)
    {
        super(Label.Online, createUserBehavior(pTimeSinceLastChange));
    }

    /**
     * Builds the same record as the offline event but with label "online". A first event, or an
     * online event right after another online one, gets 0 from the builder and stores "0".
     */
    private static UserBehaviorInfo createUserBehavior(final int pTimeSinceLastChange)
    {
        Map<UBAttributeKey, String> vMap = new EnumMap<>(UBAttributeKey.class);

        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        vMap.put(UBAttributeKey.LABEL, Label.Online.name().toLowerCase());
        vMap.put(UBAttributeKey.EVENT_NUMERIC_VALUE, Integer.toString(pTimeSinceLastChange));

        return new UserBehaviorInfo(UBType.AUTOMATIC, vMap);
    }

}
