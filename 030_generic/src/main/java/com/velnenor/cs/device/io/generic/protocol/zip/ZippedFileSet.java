package com.velnenor.cs.device.io.generic.protocol.zip;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ProtocolErrorCodes;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *
 * Helper class for ZIP files
 */
public class ZippedFileSet {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    protected static final String PATH_DELIMITER_STR;
    private static final byte[] PATH_DELIMITER = new byte[] { (byte)'/' };

    private HashSet<String> aCreatedDirectories;
    private ZipInputStream aZipInputStream;

    private ZipEntry aCurrentEntry;
    private boolean aCloseEntry;

    static {
        // The delimiter is a single '/' decoded as ISO-8859-1, so PATH_DELIMITER_STR is "/".
        PATH_DELIMITER_STR =
            ByteUtils.bytesToString(new byte[] { PATH_DELIMITER[0] }, StandardCharset.ISO_8859_1_CHARSET,
                false);
    }

    /**
     * @param zipInputStream a ZipInputStream reading a Zip file
     */
    public ZippedFileSet(ZipInputStream zipInputStream) {

        aZipInputStream = zipInputStream;
        aCreatedDirectories = new HashSet<String>();
        aCloseEntry = false;
    }

    /**
     * @return true iff the next entry was found
     * @throws IOException if a ZIP file error occurs
     */
    protected boolean nextEntry() throws IOException {
        // The entry is closed only if its stream was handed out, which marks that the caller may
        // have left unread data in it.
        if (aCloseEntry) {
            aZipInputStream.closeEntry();
            aCloseEntry = false;
        }

        // get the next entry if there is one
        aCurrentEntry = aZipInputStream.getNextEntry();
        // Null marks the end of the archive; the accessors then throw EndOfEntriesException.
        return aCurrentEntry != null;
    }

    /**
     * @return the current ZIP entry's name
     * @throws EndOfEntriesException indication that calling nextEntry() has not been made (or there are
     *             no more entries left) or if nextEntry() returned null
     */
    public String getZipEntryName() throws EndOfEntriesException {

        validEntry();
        return aCurrentEntry.getName();
    }

    /**
     * @return true if the current entry is a directory
     * @throws EndOfEntriesException indication that calling nextEntry() has not been made (or there are
     *             no more entries left) or if nextEntry() returned null
     */
    protected boolean entryIsDirectory() throws EndOfEntriesException {

        validEntry();
        return aCurrentEntry.isDirectory();
    }

    /**
     * Register a directory as being extracted
     *
     * @param directoryPath name path of directory to set as being created, with a trailing '/'
     */
    public void setDirectoryExtracted(String directoryPath) {

        // Keys must keep the trailing '/' so that lookups from makeSureDirectoryExists() match.
        aCreatedDirectories.add(directoryPath);
    }

    /**
     * @param directoryName path to the directory (containing the trailing '/' character
     * @return true if the directory have been extracted
     */
    protected boolean isDirectoryExtracted(String directoryName) {
        return aCreatedDirectories.contains(directoryName);
    }

    /**
     * Returns an input stream for the current entry in the ZIP file, or null if the current entry is a
     * directory. The input stream is valid until the next call to nextEntry() returns.
     *
     * @return InputStream or null if the current entry is a directory
     * @throws EndOfEntriesException indication that calling nextEntry() has not been made (or there are
     *             no more entries left) or if nextEntry() returned null
     */
    public InputStream getCurrentFile() throws EndOfEntriesException {

        if (entryIsDirectory()) {
            return null;
        } else {
            // The returned stream is the shared ZipInputStream positioned in the current entry;
            // the caller must not close it, and it is valid only until nextEntry().
            aCloseEntry = true;
            return aZipInputStream;
        }
    }

    /**
     * @param currentFileName the full path of current file
     * @return the path to the current file name directory path. Null will be returned if there is no top
     *         directory path to get.
     */
    protected static String getDirectoryPath(String currentFileName) {

        // Index 0 is excluded, so a name with a leading '/' returns null. For "a/b/c.txt" the
        // result is "a/b/".
        if (currentFileName.indexOf(PATH_DELIMITER_STR) > 0) {
            return currentFileName.substring(0,
                currentFileName.lastIndexOf(PATH_DELIMITER_STR) + PATH_DELIMITER_STR.length());
        } else {
            return null;
        }
    }

    private void validEntry() throws EndOfEntriesException {
        // Null before the first nextEntry() and after the last one.
        if (aCurrentEntry == null) {
            aLogger.warn(ProtocolErrorCodes.EC_F4_020, "Current entry is null, throwing exception");
            throw new EndOfEntriesException();
        }
    }

    /**
     * @return The size of the current file
     * @throws EndOfEntriesException indication that calling nextEntry() has not been made (or there are
     *             no more entries left) or if nextEntry() returned null.
     */
    public long getCurrentFileSize() throws EndOfEntriesException {

        validEntry();
        return aCurrentEntry.getSize();
    }

    static class EndOfEntriesException extends Exception {

        private static final long serialVersionUID = 1L;
    }
}
