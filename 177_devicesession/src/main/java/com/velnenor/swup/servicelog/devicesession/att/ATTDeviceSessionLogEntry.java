package com.velnenor.swup.servicelog.devicesession.att;

import com.velnenor.swup.servicelog.devicesession.DeviceSessionLogEntry;

/**
 * This is ATT specific implementation of the device session log entry.
 */
public class ATTDeviceSessionLogEntry extends DeviceSessionLogEntry {

    /**
     * This constructor create a new ATT specific device session log entry.
     * @param aName name of a existing node or empty string. Null name is illegal.
     * @param aValue value of the service log node.
     */
    public ATTDeviceSessionLogEntry(String aName, String aValue) {
        // Null names are rejected by the superclass constructor. Empty names are accepted but
        // would write an element with no tag name.
        super(aName, aValue);
    }
}
