/*
 * An MTP event that carries why a connection failed, as one of two Cause values read through
 * getCause.
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

public class MTPConnectFailedEvent extends AbstractMTPEvent {

    public enum Cause {
        EmptyId,
        Unknown
    }

    private Cause aCause;

    public MTPConnectFailedEvent(Cause pCause) {
        aCause = pCause;
    }

    public Cause getCause() {
        return aCause;
    }
}
