/*
 * An MTP event that carries why a handshake failed, as one of three Cause values: USB channel,
 * unknown channel or unknown.
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

public class MTPHandshakeFailedEvent extends AbstractMTPEvent {

    public enum Cause {
        USBChannel,
        UnknownChannel,
        Unknown
    }

    private Cause aCause;

    public MTPHandshakeFailedEvent(Cause pCause) {
        aCause = pCause;
    }

    public Cause getCause() {
        return aCause;
    }
}
