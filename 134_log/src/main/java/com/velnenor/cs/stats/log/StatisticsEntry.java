package com.velnenor.cs.stats.log;

/**
 * To be implemented for entities added to a {@link StatisticsLog}.
 */
public interface StatisticsEntry {
    public String getName();
    public Object getValue();
    /**
     * Placed between getName() and getValue() when an entry is written out.
     */
    public String getNameValueSeparator();
}
