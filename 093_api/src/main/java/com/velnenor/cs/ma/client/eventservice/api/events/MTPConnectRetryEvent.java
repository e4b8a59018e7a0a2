/*
 * An MTP event that carries the number of a connection attempt; the number is stored unchecked and
 * read through getConnectAttempt.
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

public class MTPConnectRetryEvent extends AbstractMTPEvent {

    private int aConnectAttempt;

    public MTPConnectRetryEvent(int pConnectAttempt) {
        aConnectAttempt = pConnectAttempt;
    }

    public int getConnectAttempt() {
        return aConnectAttempt;
    }
}
