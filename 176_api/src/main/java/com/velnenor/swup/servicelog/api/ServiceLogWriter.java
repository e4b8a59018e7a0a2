package com.velnenor.swup.servicelog.api;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The <code>ServiceLogWriter</code> and its implementing class write the 
 * <code>ServiceLog</code> to file, and compress it to the zip-format.
 * 
 * @see ServiceLog
 */
public interface ServiceLogWriter {

    /**
     * Zips the <code>ServiceLog</code> and writes it to file.
     * 
     * @param serviceLog the service log to write
     * @param type specific type for this service log
     * @return the zipped service log file
     * @throws IOException if an I/O error occurs while writing stream header
     */
    File createFile(ServiceLog serviceLog, String type) throws IOException;
    
    /**
     * Writes the <code>ServiceLog</code> to OutputStream.
     * 
     * @param serviceLog to write
     * @param outputStream where to write to
     * @throws IOException if an I/O error occurs while writing stream header
     */
    void write(ServiceLog serviceLog, OutputStream outputStream) throws IOException;
}
