package com.velnenor.cs.service.log;

import com.velnenor.cs.stats.log.StatisticsEntry;

/**
 * The default implementation for entries of
 * {@link com.velnenor.cs.stats.log.StatisticsLog}.
 */
public class DefaultStatisticsEntry implements StatisticsEntry {

    /**
     * The name is the key under which the log stores this entry, so it must be non-null; the value
     * may be null.
     */
    private final String aName;
    private final String aValue;
    private static final String NAME_VALUE_SEPARATOR = "=";

    /**
     * Creates a DefaultStatisticsEntry based on specified name and value.
     * 
     * @param name
     *            The entry name
     * @param value
     *            The entry value
     * @throws IllegalArgumentException
     *             If the name is null
     */
    public DefaultStatisticsEntry(final String name, final String value) {
        if (name == null) {
            throw new IllegalArgumentException("Entry name cannot be null");
        }
        aName = name;
        // A null value is kept as is; writers and signers that concatenate it with "" + produce
        // the text "null".
        aValue = value;
    }

    /**
     * @return The entry name
     */
    @Override
    public String getName() {
        return aName;
    }

    /**
     * @return The entry value
     */
    @Override
    public Object getValue() {
        return aValue;
    }

    /**
     * @return The separator which separates name and value. The separator is
     *         placed in between them.
     */
    @Override
    public String getNameValueSeparator() {
        // The reader splits on the same "=" literal, so a name containing "=" cannot be read back
        // as written.
        return NAME_VALUE_SEPARATOR;
    }

}
