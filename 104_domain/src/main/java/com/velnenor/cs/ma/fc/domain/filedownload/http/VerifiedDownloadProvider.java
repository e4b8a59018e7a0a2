package com.velnenor.cs.ma.fc.domain.filedownload.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Verification for file downloads. During downloading and verification of file parts, the provided
 * stream will be used.
 */
public interface VerifiedDownloadProvider {

    /**
     * Only this overload declares IOException; callers of the stream-taking overload below need
     * not handle a checked exception.
     */
    InputStream getChecksumInputStream(File partFile) throws IOException;

    InputStream getChecksumInputStream(InputStream inputStream);

    /***
     * Get the add content checksum stream to an existing output stream.
     * 
     * @param outputStream
     * @return the checksum verified stream
     */
    OutputStream getChecksumOutputStream(OutputStream outputStream);

    /**
     * Takes no arguments, so the result comes from state held by the implementation.
     */
    boolean isValid();
}
