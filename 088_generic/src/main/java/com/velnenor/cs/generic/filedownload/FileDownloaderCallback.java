package com.velnenor.cs.generic.filedownload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Hooks a downloader exposes so stream copying can update its byte counters.
 */
public interface FileDownloaderCallback {

    /**
     * Method for adding the number of bytes successfully transferred.
     *
     * @param pNumberOfBytes number of bytes to add
     */
    void addReadBytes(final long pNumberOfBytes);

    /**
     * Method used for writing the data read from the InputStream to the OutputStream.
     *
     * @param pInput InputStream
     * @param pOutput OutputStream
     * @param pBytesRead AtomicLong counting the bytes read, may be null
     * @throws IOException
     */
    void transfer(InputStream pInput, OutputStream pOutput, AtomicLong pBytesRead) throws IOException;

}
