/*
 * Carries a device session ID, fixed at construction and read through its getter; no user-behavior
 * record is built.
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

public class DeviceIdentifiedEvent extends AbstractEvent {

    private final String aDeviceSessionID;

    public DeviceIdentifiedEvent(String pDeviceSessionID) {
        aDeviceSessionID = pDeviceSessionID;
    }

    public String getDeviceSessionID() {
        return aDeviceSessionID;
    }
}
