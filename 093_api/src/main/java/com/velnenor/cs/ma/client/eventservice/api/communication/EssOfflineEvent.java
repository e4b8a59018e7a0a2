/*
 * Offline connection event that also records which of three causes took the connection down.
 */
package com.velnenor.cs.ma.client.eventservice.api.communication;

public class EssOfflineEvent extends AbstractConnectionEvents {

    public enum Cause {
        Connection_Lost,
        Proxy_Issue,
        Authentication
    }

    private Cause aCause;

    /**
     * A null cause is not rejected; it is stored and returned by getCause.
     */
    public EssOfflineEvent(Cause aCause) {
        super(Label.Offline, null);
        this.aCause = aCause;
    }

    public Cause getCause() {
        return aCause;
    }

}
