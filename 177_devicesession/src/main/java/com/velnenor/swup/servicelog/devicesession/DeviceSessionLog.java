package com.velnenor.swup.servicelog.devicesession;

import com.velnenor.swup.servicelog.api.ServiceLog;
import com.velnenor.swup.servicelog.api.ServiceLogEntry;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Device session implementation of the service log.
 */
public class DeviceSessionLog implements ServiceLog {

    /**
     * Device session log entry for the vendor.
     */
    public static final String ENTRY_VENDOR = "VENDOR";

    /**
     * Device session log entry for the application.
     */
    public static final String ENTRY_APPLICATION = "APPLICATION";

    /**
     * Device session log entry for the timestamp of the session.
     */
    public static final String ENTRY_TIMESTAMP = "TIMESTAMP";

    /**
     * Device session log entry for the device's IMEI.
     */
    public static final String ENTRY_IMEI = "IMEI";

    /**
     * Device session log entry for the update's result.
     */
    public static final String ENTRY_RESULT = "RESULT";

    /**
     * Device session log entry for the DomainId.
     */
    public static final String ENTRY_DOMAIN_ID = "DOMAIN_ID";

    /**
     * Device session log entry for the ServiceId.
     */
    public static final String ENTRY_SERVICE_ID = "SERVICE_ID";

    /**
     * Device session log entry for the User who initiated the Service.
     */
    public static final String ENTRY_USER_ID = "USER_ID";

    /**
     * Device session log entry for the ServiceType.
     */
    public static final String ENTRY_SERVICE_TYPE = "SERVICE_TYPE";

    /**
     * Device session log entry for the device's application software version before update.
     */
    public static final String ENTRY_APPSW_BEFORE = "APPSW_BEFORE";

    /**
     * Device session log entry for the device's application software version after update.
     */
    public static final String ENTRY_APPSW_AFTER = "APPSW_AFTER";

    /**
     * Device session log entry for the target's application software version.
     */
    public static final String ENTRY_APPSW_TARGET = "APPSW_TARGET";

    /**
     * Device session log entry for the device's CDF version before update.
     */
    public static final String ENTRY_CDF_BEFORE = "CDF_BEFORE";

    /**
     * Device session log entry for the device's CDF version after update.
     */
    public static final String ENTRY_CDF_AFTER = "CDF_AFTER";

    /**
     * Device session log entry for the target's CDF version.
     */
    public static final String ENTRY_CDF_TARGET = "CDF_TARGET";

    /**
     * Device session log entry for the device's model.
     */
    public static final String ENTRY_MODEL = "MODEL";

    /**
     * Device session log entry for the device's MSN.
     */
    public static final String ENTRY_MSN = "MSN";

    /**
     * Device session log entry for the device's sales item.
     */
    public static final String ENTRY_SALES_ITEM = "SALES_ITEM";

    /**
     * Device session log entry for the device's port information.
     */
    public static final String ENTRY_USB_PORT = "USB_PORT";

    /**
     * Device session log entry description for the application.
     */
    public static final String VALUE_APPLICATION = "Emma";

    /**
     * Device session log entry description for the vendor.
     */
    public static final String VALUE_VENDOR = "Sony Mobile";

    /**
     * Device session log entry description for a passed update result.
     */
    public static final String VALUE_RESULT_PASS = "PASS";

    /**
     * Device session log entry description for a failed update result.
     */
    public static final String VALUE_RESULT_FAIL = "FAIL";

    /**
     * Device session log entry description for a not available value.
     */
    public static final String VALUE_NA = "NA";

    /**
     * TimeStamp Format.
     */
    public static final String DATE_FORMAT = "yyyyMMddHHmmss";

    /**
     * Filename prefix.
     */
    public static final String FILENAME_PREFIX = "SOMC";

    /**
     * File extensions.
     */
    public static final String FILE_EXTENSION = ".xml";

    /**
     * This is the internal container holding all ServiceLogEntries that beholds to this
     * DeviceSessionLog.
     */
    private Map<String, ServiceLogEntry> aLogEntries = new LinkedHashMap<String, ServiceLogEntry>();

    /** {@inheritDoc} */
    public String getEntrySeparator() {
        // No separator is used because the writer frames each entry as its own XML element instead
        // of joining entries with a delimiter.
        return null;
    }

    /** {@inheritDoc} */
    public boolean add(ServiceLogEntry aLogEntry) {
        if (aLogEntry == null) {
            throw new IllegalArgumentException("Entry cannot be null");
        }

        // Entries are keyed by name, so adding a second entry with the same name replaces the
        // first but keeps the original insertion position in the linked map. The writers emit
        // entries in that order.
        aLogEntries.put(aLogEntry.getName(), aLogEntry);

        // always return true since this method sets the objects
        return true;
    }

    /** {@inheritDoc} */
    public boolean contains(ServiceLogEntry aLogEntry) {
        // An entry counts as present when any entry with the same name is stored, even if it is a
        // different object with a different value. A null argument fails on getName().
        if (aLogEntries.get(aLogEntry.getName()) != null) {
            return true;
        } else {
            return false;
        }
    }

    /** {@inheritDoc} */
    public ServiceLogEntry get(String aName) {
        // Returns null when no entry with this name was added, and the writers dereference the
        // result for the file name fields.
        return aLogEntries.get(aName);
    }

    /** {@inheritDoc} */
    public Enumeration<String> list() {
        // Names come back in insertion order, and the enumeration reads the live key set, so
        // adding entries while enumerating is not supported.
        return Collections.enumeration(aLogEntries.keySet());
    }

    /** {@inheritDoc} */
    public Enumeration<ServiceLogEntry> entries() {
        // Values come back in the same insertion order that defines the order of the XML elements
        // written.
        return Collections.enumeration(aLogEntries.values());
    }
}
