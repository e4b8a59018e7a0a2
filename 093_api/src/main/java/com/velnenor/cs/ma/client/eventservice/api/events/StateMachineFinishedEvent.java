/*
 * Carries the device session ID tied to a finished state machine, fixed at construction and read
 * through its getter.
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

public class StateMachineFinishedEvent extends AbstractEvent {

    private final String aDeviceSessionID;

    public StateMachineFinishedEvent(String pDeviceSessionID) {
        aDeviceSessionID = pDeviceSessionID;
    }

    public String getDeviceSessionID() {
        return aDeviceSessionID;
    }
}
