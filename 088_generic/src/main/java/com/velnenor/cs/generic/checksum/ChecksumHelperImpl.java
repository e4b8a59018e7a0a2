/*
 * Feeds bytes from an input stream into a java.util.zip.Checksum, either to end of stream or for
 * an exact byte count, reading through a fixed-size buffer.
 */
package com.velnenor.cs.generic.checksum;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class for checksum operations.
 */
public class ChecksumHelperImpl implements ChecksumHelper {

    private static int BUFFER_SIZE = 1024;

    /** {@inheritDoc} */
    @Override
    public void updateChecksumFromInputStream(java.util.zip.Checksum digest, InputStream input) throws IOException {
        // A null checksum or stream makes this method return without reading or throwing.
        if (digest == null) {
            return;
        }

        if (input == null) {
            return;
        }

        byte[] buffer = new byte[BUFFER_SIZE];

        int readLength = 0;
        while ((readLength = input.read(buffer)) != -1) {
            digest.update(buffer, 0, readLength);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void updateChecksumFromInputStream(java.util.zip.Checksum docChecksum, InputStream source, long length)
            throws IOException {

        byte[] buffer = new byte[BUFFER_SIZE];
        long totalReadLength = 0;
        int readLength = 0;

        while (totalReadLength < length) {
            // Each read asks for at most the bytes still owed, so with length 2500 it requests
            // 1024, 1024, then 452; the int cast is safe because the minimum never exceeds
            // BUFFER_SIZE.
            readLength = source.read(buffer, 0, (int)Math.min(BUFFER_SIZE, length-totalReadLength));
            // If the stream ends early, the checksum keeps the bytes already read before this
            // exception.
            if (readLength == -1) {
                throw new IOException("Could not read more than " + totalReadLength + " bytes.");
            }
            docChecksum.update(buffer, 0, readLength);
            totalReadLength += readLength;
        }
    }
}
