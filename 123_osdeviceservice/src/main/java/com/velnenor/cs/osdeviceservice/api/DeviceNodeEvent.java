package com.velnenor.cs.osdeviceservice.api;

/**
 * Information for an added/removed device. This object is the details sent with the {@link DeviceChangeEventListener}.
 */
public class DeviceNodeEvent {

    /**
     * The possible event types for a DeviceNodeEvent object
     */
    public static enum EventType {
        DEVICE_ADDED, DEVICE_REMOVED
    }

    private EventType aEventType;
    private DeviceNode aDeviceNode;

    public DeviceNodeEvent(EventType pEventType, DeviceNode pInfo) {
        aEventType = pEventType;
        aDeviceNode = pInfo;
    }

    /**
     * Returns the event type
     *
     * @return Event type
     */
    public EventType getType() {
        return aEventType;
    }

    /**
     * Get device node information
     *
     * @return Device node information as DeviceNode object
     */
    public DeviceNode getDeviceNode() {
        return aDeviceNode;
    }

    /**
     * Only the device node is hashed, matching equals, which ignores the event type.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int vResult = 1;
        vResult = prime * vResult + ((aDeviceNode == null) ? 0 : aDeviceNode.hashCode());
        return vResult;
    }

    @Override
    public boolean equals(Object pObj) {
        if (this == pObj) {
            return true;
        }
        if (pObj == null) {
            return false;
        }
        if (getClass() != pObj.getClass()) {
            return false;
        }
        // An added and a removed event for the same node compare equal, because the event type is
        // not part of equality.
        DeviceNodeEvent other = (DeviceNodeEvent) pObj;
        if (aDeviceNode == null) {
            if (other.aDeviceNode != null) {
                return false;
            }
        } else if (!aDeviceNode.equals(other.aDeviceNode)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return aEventType + ":" + aDeviceNode;
    }
}
