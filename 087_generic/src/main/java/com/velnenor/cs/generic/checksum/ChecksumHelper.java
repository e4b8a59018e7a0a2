package com.velnenor.cs.generic.checksum;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helper for feeding data from streams into checksums.
 */
public interface ChecksumHelper {

    /**
     * Updates the checksum with all bytes of the stream, read until its end.
     *
     * @param digest the checksum to update
     * @param input the stream to read
     * @throws IOException if reading fails
     */
    void updateChecksumFromInputStream(java.util.zip.Checksum digest, InputStream input) throws IOException;

    /**
     * Updates the checksum with exactly length bytes of the stream.
     *
     * @param docChecksum the checksum to update
     * @param source the stream to read
     * @param length the number of bytes to read
     * @throws IOException if reading fails or the stream ends before length bytes
     */
    void updateChecksumFromInputStream(java.util.zip.Checksum docChecksum, InputStream source, long length)
            throws IOException;
}
