package com.velnenor.cs.stats.log;

/**
 * Exceptional condition for when reading a statistics entry fails.
 */
public class StatisticsReadException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Thrown by StatisticsReader.read when a stream cannot be turned into a StatisticsLog.
     */
    public StatisticsReadException(String message) {
        super(message);
    }

    public StatisticsReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
