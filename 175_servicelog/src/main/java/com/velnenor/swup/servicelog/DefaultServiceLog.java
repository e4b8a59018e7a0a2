package com.velnenor.swup.servicelog;

import com.velnenor.swup.servicelog.api.ServiceLog;
import com.velnenor.swup.servicelog.api.ServiceLogEntry;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Default implementation of the ServiceLog interface.
 * <p />
 * Represents the top-level domain object for an SWuP service log. A service log have one or more {@link
 * com.velnenor.swup.servicelog.api.ServiceLogEntry ServiceLogEntries}. Entry names are unique, thus there can
 * be only one entry of a given type in this log.
 * <p />
 * This implementation uses a LinkedHashMap for iteration predictability.
 */
public class DefaultServiceLog implements ServiceLog
{
    /** Key identifier used in the service logs to identify a service type entry */
    public static final String ENTRY_SERVICETYPE = "SERVICETYPE";
    /** Key identifier used in the service logs to identify a script identifier entry */
    public static final String ENTRY_SCRIPTID = "SCRIPTID";
    /** Key identifier used in the service logs to identify a domain ID entry */
    public static final String ENTRY_DOMAINID = "DOMAINID";
    /** Key identifier used in the service logs to identify an user entry */
    public static final String ENTRY_USER = "USER";
    /** Key identifier used in the service logs to identify a result code entry */
    public static final String ENTRY_RESULTCODE = "RESULTCODE";
    /** Key identifier used in the service logs to identify a device IMEI entry */
    public static final String ENTRY_IMEI = "IMEI";
    /** Key identifier used in the service logs to identify a timestamp entry */
    public static final String ENTRY_TIMESTAMP = "TIMESTAMP";

    /**
     * Default format used for timestamp entries.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The separator that should be used when entries are outputted/applied.
     */
    public static final String ENTRY_SEPARATOR = ", ";

    /** The internal storage of the log elements contained in this log. */
    private Map<String, ServiceLogEntry> aLogEntries = new LinkedHashMap<>();

    @Override
    public boolean add(ServiceLogEntry logEntry)
    {
        // A null entry is rejected here, so the map never holds a null value and get returning
        // null means the name is absent.
        if (logEntry == null)
        {
            throw new IllegalArgumentException("Entry cannot be null");
        }

        // Keyed by entry name, so adding an entry whose name is already present replaces the old
        // entry but keeps its original position in the iteration order. The result is always true,
        // even on replacement.
        aLogEntries.put(logEntry.getName(), logEntry);
        return true;
    }

    public boolean contains(ServiceLogEntry logEntry)
    {
        // Matches by name only: an entry with the same name but a different value still counts as
        // contained. A null argument throws on getName.
        if (aLogEntries.get(logEntry.getName()) != null)
        {
            return true;
        }

        return false;
    }

    @Override
    public ServiceLogEntry get(String name)
    {
        return aLogEntries.get(name);
    }

    /**
     * List the names of the entries contained in the service log
     *
     * @return An enumeration containing all entry names
     */
    @Override
    public Enumeration<String> list()
    {
        // Names come back in first-insertion order, which is the order the signer, the verifier
        // and the writer rely on. The enumeration is backed by the live key set, so the log should
        // not be changed while it is being read.
        return Collections.enumeration(aLogEntries.keySet());
    }

    /**
     * Retrieves all log entries contained in this service log
     *
     * @return An enumeration of all log entries
     */
    public Enumeration<ServiceLogEntry> entries()
    {
        return Collections.enumeration(aLogEntries.values());
    }

    @Override
    public String getEntrySeparator()
    {
        // Plain text output puts this between entries, e.g. "A=1, B=2". The reader splits on its
        // trimmed form, the single comma.
        return ENTRY_SEPARATOR;
    }
}
