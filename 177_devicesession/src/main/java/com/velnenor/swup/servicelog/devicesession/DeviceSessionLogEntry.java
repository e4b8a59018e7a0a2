package com.velnenor.swup.servicelog.devicesession;

import com.velnenor.swup.servicelog.api.ServiceLogEntry;

/**
 * Class holding name and value information about an entry in the session log.
 */
public class DeviceSessionLogEntry implements ServiceLogEntry {
    /**
     * Name of the ServiceLogEntry
     */
    private final String aName;

    /**
     * Value of the ServiceLogEntry.
     */
    private final String aValue;

    /**
     * @param aName the name for the specified entry, null is illegal as name for this entry.
     * @param aValue the value for the specified entry.
     */
    public DeviceSessionLogEntry(String aName, String aValue) {
        // The name is the lookup key in DeviceSessionLog and the XML element name in the writers,
        // so it must exist. A null value is allowed and is written as the writer's not-available
        // text.
        if (aName == null) {
            throw new IllegalArgumentException("Entry name cannot be null");
        }

        this.aName = aName;
        this.aValue = aValue;
    }

    /** {@inheritDoc} */
    public String getName() {
        return aName;
    }

    /** {@inheritDoc} */
    public Object getValue() {
        return aValue;
    }

    /** {@inheritDoc} */
    public String getNameValueSeparator() {
        // No separator is used because the writer places the name and value in XML tags.
        return null;
    }

    /** {@inheritDoc} */
    public boolean isVisible() {
        // Always visible, so every entry of this type is written by the log writers.
        return true;
    }
}
