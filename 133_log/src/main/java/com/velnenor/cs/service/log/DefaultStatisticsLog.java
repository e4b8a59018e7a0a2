package com.velnenor.cs.service.log;

import com.velnenor.cs.stats.log.StatisticsEntry;
import com.velnenor.cs.stats.log.StatisticsLog;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The default implementation of a statistics log. Adding custom values to a
 * {@link DefaultStatisticsLog} can be done by using the add method. If user
 * wishes to add something other than plain String objects to the log, custom
 * writer and reader classes will be required.
 */
public class DefaultStatisticsLog implements StatisticsLog {

    public static final String ENTRY_SEPARATOR = ", ";
    /**
     * LinkedHashMap keeps insertion order, which the writer and the signature digest both depend
     * on; re-adding an existing name replaces the entry but keeps its original position.
     */
    private Map<String, StatisticsEntry> aLogEntries = new LinkedHashMap<String, StatisticsEntry>();

    /**
     * {@inheritDoc}
     * 
     * @throws IllegalArgumentException
     *             if the entry is null
     */
    @Override
    public boolean add(final StatisticsEntry entry) {
        if (entry == null) {
            throw new IllegalArgumentException("entry cannot be null");
        }

        // A later entry with the same name silently overwrites the earlier one, so add always
        // returns true.
        aLogEntries.put(entry.getName(), entry);
        return true;
    }

    /**
     * Adds an entry with a specified name and value to the log. This provides a
     * convenient way to add logs, however note that the display format of the
     * statistics log might differ depending on
     * {@link com.velnenor.cs.stats.log.StatisticsWriter} implementation.
     * 
     * @param name
     *            - The entry name.
     * @param value
     *            - The entry value.
     * @return - True if the value was added.
     */
    public boolean add(final String name, final String value) {

        return add(new DefaultStatisticsEntry(name, value));
    }

    /**
     * Method to check if a certain entry exists in the log.
     * 
     * @param entry
     *            - The entry to check existence.
     * @return - True if the entry in question exists.
     */
    public boolean contains(final StatisticsEntry entry) {
        // Only the name is compared, so an entry with the same name but a different value still
        // counts as contained. A null entry throws NullPointerException.
        if (aLogEntries.get(entry.getName()) != null) {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     * 
     * @param key
     *            The name of the key.
     */
    @Override
    public StatisticsEntry get(final String key) {
        return aLogEntries.get(key);
    }

    /**
     * {@inheritDoc}
     * 
     * @return An enumeration of all entry names.
     */
    @Override
    public Enumeration<String> list() {
        // The enumeration is backed by the live key set, so adding entries while iterating it may
        // fail.
        return Collections.enumeration(aLogEntries.keySet());
    }

    /**
     * Returns an enumeration of all entry names. As opposed to the
     * {@link #list() listing} method, this method does not officially override
     * the one defined in StatisticsLog interface, but can be used in
     * Enumeration->Collection->Iterator conversions if needed.
     * 
     * @return An enumeration of all entry names.
     */
    public Enumeration<String> getList() {
        return list();
    }

    /**
     * {@inheritDoc}
     * 
     * @return The separator placed between entries.
     */
    @Override
    public String getEntrySeparator() {
        // The reader trims this to "," before tokenizing, so values containing a comma split into
        // separate entries on reading.
        return ENTRY_SEPARATOR;
    }

}
