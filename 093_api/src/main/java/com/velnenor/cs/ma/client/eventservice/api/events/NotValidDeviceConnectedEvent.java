/*
 * A DeviceConnectedEvent for a device that is not valid, carrying only the friendly name given at
 * construction.
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

public class NotValidDeviceConnectedEvent extends DeviceConnectedEvent {

    private String aFriendlyName;

    public NotValidDeviceConnectedEvent(String pFriendlyName) {
        aFriendlyName = pFriendlyName;
    }

    public String getFriendlyName() {
        return aFriendlyName;
    }
}
