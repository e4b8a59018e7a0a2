package com.velnenor.cs.stats.log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implement to write a statistics log.
 */
public interface StatisticsWriter {
    /**
     * Write a statistics log to an {@link OutputStream}.
     *
     * @param log {@link StatisticsLog} containing statistics to write.
     * @param out {@link OutputStream} to write to.
     * @throws IOException
     */
    public void write(StatisticsLog log, OutputStream out) throws IOException;
}
