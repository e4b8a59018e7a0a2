/*
 * Offline connection event that carries a cause and a user-behavior record. The record is built
 * before the parent constructor runs. The constructor is protected, so same-package code such as
 * ConnectionEventBuilder passes in the seconds since the last online/offline switch.
 */
package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.EnumMap;
import java.util.Map;

public class OfflineEvent extends AbstractConnectionEvents
{

    /**
     * Enum indicating the cause of the offline state.
     *
     */
    public enum Cause
    {
        Connection_Lost,
        Proxy_Issue,
        Authentication
    }

    private Cause aCause;

    protected OfflineEvent(final Cause pCause, final int pTimeSinceLastChange)
    {
        super(Label.Offline, createUserBehavior(pTimeSinceLastChange));
        aCause = pCause;
    }

    public Cause getCause()
    {
        return aCause;
    }

    /**
     * This method is static because it runs inside the super(...) call, before any instance field
     * exists. It builds a record with category "connection", label "offline" and the seconds as
     * text; for example, 42 becomes "42".
     */
    private static UserBehaviorInfo createUserBehavior(final int pTimeSinceLastChange)
    {
        Map<UBAttributeKey, String> vMap = new EnumMap<>(UBAttributeKey.class);

        vMap.put(UBAttributeKey.CATEGORY, EVENT_CATEGORY);
        vMap.put(UBAttributeKey.LABEL, Label.Offline.name().toLowerCase());
        vMap.put(UBAttributeKey.EVENT_NUMERIC_VALUE, Integer.toString(pTimeSinceLastChange));

        return new UserBehaviorInfo(UBType.AUTOMATIC, vMap);
    }

}
