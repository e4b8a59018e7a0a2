package com.velnenor.cs.stats.log;

import java.io.InputStream;

/**
 * Implement to read a statistics log.
 */
public interface StatisticsReader {
    /**
     * Read data from a {@link InputStream} and creates a corresponding {@link StatisticsLog}.
     *
     * @param in stream to read from.
     * @return deserialized {@link StatisticsLog}.
     * @throws StatisticsReadException
     */
    public StatisticsLog read(InputStream in) throws StatisticsReadException;
}
