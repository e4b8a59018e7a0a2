package com.velnenor.cs.ma.localstorage.archive;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.stream.IncreaseProgressOutputStream;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * Encapsulates access to a zip file.
 *
 */
class ArchiveFileReader {

    private final ZipFile aZipFile;

    /**
     * Opens the archive as soon as the reader is created. Callers must call close() to release the
     * file handle.
     */
    ArchiveFileReader(File pArchiveFile) throws IOException {
        aZipFile = ZipFile.builder().setFile(pArchiveFile).get();
    }

    /**
     * Looks the entry up by its exact name as stored in the archive. Unknown names are passed to
     * the library unchanged.
     */
    ZipArchiveEntry getEntry(String pEntryName) throws IOException {
        return aZipFile.getEntry(pEntryName);
    }

    byte[] readContents(ZipArchiveEntry pEntry) throws IOException {
        InputStream vIn = aZipFile.getInputStream(pEntry);
        try {
            ByteArrayOutputStream vOut = new ByteArrayOutputStream();
            StreamUtils.transfer(vIn, vOut, null, false);
            return vOut.toByteArray();
        } finally {
            // The entry stream is closed even when the transfer fails. Close errors are not
            // reported, so the transfer error is the one the caller sees.
            StreamUtils.closeQuietly(vIn);
        }
    }

    /**
     * Extracts one entry to pDestFile and reports progress to pProgress. An existing file at that
     * path is overwritten.
     */
    void readContents(ZipArchiveEntry pEntry, File pDestFile, ProgressMonitor pProgress) throws IOException {
        InputStream vIn = null;
        IncreaseProgressOutputStream stream = null;
        try {
            vIn = aZipFile.getInputStream(pEntry);
            FileOutputStream vFileOut = new FileOutputStream(pDestFile);
            stream = new IncreaseProgressOutputStream(new BufferedOutputStream(vFileOut), pProgress);
            StreamUtils.transfer(vIn, vFileOut, pProgress, true);
        } finally {
            // Both streams are closed on success, failure or cancellation, so no file handle stays
            // open after this returns.
            StreamUtils.closeQuietly(stream, vIn);
        }
    }

    void close() throws IOException {
        aZipFile.close();
    }

    /**
     * Gets the total size of all uncompressed entries in this archive file. It is usually not possible to get an
     * exact size for this archive file since it also has a zip directory and can have zip64 headers. You usually want
     * to use this test in order to determine how much disk space to reserve before unzipping this archive.
     * 
     * @return The number of bytes it may take up on disk if you decompress it.
     */
    long getTotalUncompressedSize() {
        // Sizes come from the entry headers, not from reading the data. The sum is an estimate for
        // disk space, not an exact figure.
        long vTotalSize = 0L;
        Enumeration<ZipArchiveEntry> vEntries = aZipFile.getEntries();
        while (vEntries.hasMoreElements()) {
            vTotalSize += vEntries.nextElement().getSize();
        }
        return vTotalSize;
    }
}
