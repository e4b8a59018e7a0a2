package com.velnenor.cs.stats.log;

import java.util.Enumeration;

/**
 * To be implemented for a "statistics log" abstraction.
 *
 * Writing and reading should be atomic but no thread-safety is mandated by the interface.
 */
public interface StatisticsLog {
    /**
     * Adds an entry to this statistics log.
     *
     * @param entry entry to add.
     * @return {@code true} if active write operations are still possible, {@code false} if the write operation
     *     only filled in the pre-allocated space.
     */
    public boolean add(StatisticsEntry entry);

    /**
     * Check if the specified entry is included in this statistics log.
     *
     * @param entry entry being searched
     * @return {@code true} if the entry is found, {@code false} otherwise
     */
    public boolean contains(StatisticsEntry entry);

    /**
     * @return an enumerated stream of entry names contained in the statistic log, names only.
     */
    public Enumeration<?> list();

    /**
     * Gets a statistics entry by name.
     *
     * @param entryName name of the entry being referenced.
     * @return statistics entry with given name, {@code null} if no matching entry was found.
     */
    public StatisticsEntry get(String entryName);

    /**
     * Gets separator to use between entries.
     *
     * @return entry separator.
     */
    public String getEntrySeparator();
}
