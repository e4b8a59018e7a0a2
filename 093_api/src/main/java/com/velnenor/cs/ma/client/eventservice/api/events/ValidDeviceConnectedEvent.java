/*
 * A DeviceConnectedEvent for a valid device, carrying the device session ID given at construction,
 * which is read through its getter.
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

public class ValidDeviceConnectedEvent extends DeviceConnectedEvent {

    private final String aDeviceSessionID;

    public ValidDeviceConnectedEvent(String pDeviceSessionID) {
        aDeviceSessionID = pDeviceSessionID;
    }

    public String getDeviceSessionID() {
        return aDeviceSessionID;
    }
}
