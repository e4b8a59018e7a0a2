/*
 * Extracts every entry of a ZIP stream onto the phone through the GenericFileCreator. Entries are
 * read in order. Each name is checked first, then any missing parent directories are created, and
 * then a file's bytes are sent together with the size stored in its entry. The ZippedFileSet
 * remembers which directory prefixes have been handled, so each prefix is checked or created only
 * once per set.
 */
package com.velnenor.cs.device.io.generic.protocol.zip;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.filesystem.GenericFileCreator;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Helper that extracts the entries of a Zip file to the phone.
 */
public class ZipFileHelper {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private GenericFileCreator aFileCreater;

    public ZipFileHelper(GenericFileCreator fileCreater) {
        aFileCreater = fileCreater;
    }

    /**
     *
     * @param zippedFileSet to extract to phone
     * @throws IOException on io errors
     */
    public void sendFile(ZippedFileSet zippedFileSet) throws IOException {
        try {

            // Each nextEntry call closes the previous file entry, so sendFileToPhone has to finish
            // reading that file's stream within the same iteration.
            while (zippedFileSet.nextEntry()) {

                String zipEntryName = zippedFileSet.getZipEntryName();
                // The name is checked before anything for this entry reaches the phone, so a bad
                // name stops extraction; entries sent earlier stay on the phone.
                checkEntryName(zipEntryName);
                if (zippedFileSet.entryIsDirectory()) {
                    // handle directory
                    makeSureDirectoryExists(zipEntryName, zippedFileSet);
                } else {

                    // handle file. Make sure that directories exists
                    String dirNamePath = zippedFileSet.getDirectoryPath(zipEntryName);
                    // For "a/b/c.txt" the directory path is "a/b/". It is null for a name with no
                    // delimiter after position 0, such as "c.txt", so top-level files skip
                    // directory creation.
                    if (dirNamePath != null) {
                        makeSureDirectoryExists(dirNamePath, zippedFileSet);
                    }

                    String destinationFileName = zippedFileSet.getZipEntryName();
                    int fileSize = getFileSize(zippedFileSet);
                    aLogger.debug("Sending file to phone: '" + destinationFileName + "'. File size: "
                        + fileSize);
                    aFileCreater.sendFileToPhone(destinationFileName, fileSize,
                        zippedFileSet.getCurrentFile());

                }
            }
        } catch (ZippedFileSet.EndOfEntriesException e) {
            aLogger
                .warn(ProtocolErrorCodes.EC_F4_01F,
                    "ZipFileSender.sendFile() caught EndOfEntriesException" + e.getMessage(), e);
            throw new LocalIoException(e);
        }

    }

    /**
     * Both '/' and '\' split the name, so "x/../y" and "x\..\y" are both rejected, as are names
     * that start with either character.
     */
    private static void checkEntryName(String entryName) throws LocalIoException {
        boolean invalid = entryName.startsWith(ZippedFileSet.PATH_DELIMITER_STR)
            || entryName.startsWith("\\");
        for (String segment : entryName.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                invalid = true;
            }
        }
        if (invalid) {
            throw new LocalIoException("Invalid entry name in ZIP file: '" + entryName + "'");
        }
    }

    private void makeSureDirectoryExists(String dirNamePath, ZippedFileSet zippedFileSet)
        throws IOException {

        // For "a/b/" the loop checks "a/" and then "a/b/". Each prefix keeps the trailing
        // delimiter, the same form that setDirectoryExtracted stores.
        StringTokenizer st = new StringTokenizer(dirNamePath, ZippedFileSet.PATH_DELIMITER_STR);
        String currentPath = "";

        while (st.hasMoreTokens()) {
            currentPath =
                currentPath + st.nextToken() + ZippedFileSet.PATH_DELIMITER_STR;
            if (!zippedFileSet.isDirectoryExtracted(currentPath)) {
                if (!aFileCreater.fileOrDirectoryExists(currentPath)) {
                    aFileCreater.createDirectoryInPhone(currentPath);

                }

                // The prefix is recorded even when it already existed on the phone, so the phone
                // is asked about it only once.
                zippedFileSet.setDirectoryExtracted(currentPath);
            }
        }
    }

    private int getFileSize(ZippedFileSet zippedFileSet) throws LocalIoException {
        int fileSize;
        try {
            // ZipEntry.getSize returns -1 when the entry header does not carry the size; that case
            // is rejected below.
            fileSize = (int)zippedFileSet.getCurrentFileSize();
        } catch (ZippedFileSet.EndOfEntriesException e) {
            throw new LocalIoException(e);
        }

        if (fileSize < 0) {
            throw new LocalIoException(
                "File length not set in ZIP file, ZIP file is invalid");
        } else {
            return fileSize;
        }
    }
}
