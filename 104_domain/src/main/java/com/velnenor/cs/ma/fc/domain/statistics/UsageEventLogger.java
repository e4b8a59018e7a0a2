package com.velnenor.cs.ma.fc.domain.statistics;

/**
 * Interface for an object that can be used for logging usage.
 */
public interface UsageEventLogger {

    /**
     * Logs a usage event.
     * @param event the event
     */
    void logUsage(String event);

    /**
     * Logs a usage event.
     * @param event the event
     * @param secondary additional event data
     */
    void logUsage(String event, Object secondary);
}
