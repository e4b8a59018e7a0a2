package com.velnenor.swup.servicelog.api;

import java.io.InputStream;

/**
 * The <code>ServiceLogReader</code> reads a service log
 * from the file system and parses it.
 * 
 * @see ServiceLog
 */
public interface ServiceLogReader {

    /**
     * Reads and parses a service log from the stream.
     * 
     * @param stream where to read the service log from
     * @return parsed service log
     * @throws ServiceLogReadException if reading fails
     */
    ServiceLog read(InputStream stream) throws ServiceLogReadException;
}
