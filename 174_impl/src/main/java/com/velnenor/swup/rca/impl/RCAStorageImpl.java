package com.velnenor.swup.rca.impl;

import static com.velnenor.swup.rca.impl.RCAErrorCodes.EC_BD_003;
import static com.velnenor.swup.rca.impl.RCAErrorCodes.EC_BD_004;
import static com.velnenor.swup.rca.impl.RCAErrorCodes.EC_BD_005;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.rca.api.RCAConfiguration;
import com.velnenor.swup.rca.api.RCARepresentation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBException;

/**
 * RCA storage implementation. Stores every RCA representation as one zip file in the storage
 * location of the configuration and removes files older than the configured number of storage
 * days.
 */
public class RCAStorageImpl implements RCAStorage {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Bytes per kilobyte and kilobytes per megabyte in the size check.
     */
    private static final int BYTE_1024 = 1024;

    private static final String RCA_FILE_PREFIX = "rca_";
    private static final String RCA_FILE_EXTENSION = ".zip";

    private static final String ENTRY_CLIENT_INFO = "clientInfo.xml";
    private static final String ENTRY_SYSTEM_INFO = "systemInfo.xml";
    private static final String ENTRY_MISC_TA = "miscTA.ta";
    private static final String ENTRY_APPS_LOG = "apps.log";

    private final File aStorageLocation;
    private final int aStorageDays;
    private final int aStorageMaxSizeMb;
    /**
     * Names of files whose delete failed; they stay on disk until exit and are not listed as
     * unsent.
     */
    private final List<String> aFilesToBeDeleted = new ArrayList<String>();

    public RCAStorageImpl(RCAConfiguration aConfig) throws IOException {
        aStorageLocation = aConfig.getStorageLocation().getAbsoluteFile();
        aStorageDays = aConfig.getStorageDays();
        aStorageMaxSizeMb = aConfig.getStorageMaxSizeMb();

        // Runs last so all fields are set before the cleanup.
        setupStorageLocation();
    }

    @Override
    public synchronized File storeRCAData(RCARepresentation aRepresentation) {
        File rcaFile = null;
        try {
            // The file is created empty first, which reserves a unique name in the storage folder.
            rcaFile = File.createTempFile(RCA_FILE_PREFIX, RCA_FILE_EXTENSION, aStorageLocation);
            writeRCAFile(rcaFile, aRepresentation);
            aLogger.debug("Stored RCA data: " + rcaFile.getName());
            return rcaFile;
        } catch (IOException | JAXBException exception) {
            aLogger.warn(EC_BD_003, "Failed to store RCA data in " + aStorageLocation, exception);
            // A partly written file is removed, so it is never listed as unsent.
            if (rcaFile != null) {
                deleteRCAFile(rcaFile);
            }
        }
        return null;
    }

    @Override
    public synchronized List<File> loadUnsentRCAFiles() {
        List<File> unsentFiles = new ArrayList<File>();
        File[] filesInStorageFolder =
                aStorageLocation.listFiles((dir, name) -> name.endsWith(RCA_FILE_EXTENSION));
        // listFiles returns null when the folder cannot be listed.
        if (filesInStorageFolder != null) {
            for (File unsentFileCandidate : filesInStorageFolder) {
                if (!aFilesToBeDeleted.contains(unsentFileCandidate.getName())) {
                    unsentFiles.add(unsentFileCandidate);
                }
            }
        }
        return unsentFiles;
    }

    @Override
    public synchronized void deleteRCAFile(File... aFile) {
        for (File fileToBeDeleted : aFile) {
            if (fileToBeDeleted != null && fileToBeDeleted.exists()) {
                aLogger.debug("Deleting RCA file: " + fileToBeDeleted.getName());
                if (!fileToBeDeleted.delete()) {
                    aLogger.warn(EC_BD_004, "Unable to delete RCA file: " + fileToBeDeleted.getName()
                            + ", deleting it on exit");
                    fileToBeDeleted.deleteOnExit();
                    // Recorded so listings skip the file until the process exits and the deletion
                    // takes effect.
                    aFilesToBeDeleted.add(fileToBeDeleted.getName());
                }
            }
        }
    }

    @Override
    public synchronized boolean isMaxSize() {
        long sizeBytes = getStorageSize();

        // The long cast keeps the product from int overflow; 2048 MB would exceed
        // Integer.MAX_VALUE.
        if (sizeBytes >= (long) aStorageMaxSizeMb * BYTE_1024 * BYTE_1024) {
            aLogger.warn(EC_BD_005, "Too much RCA data in storage (" + aStorageLocation + "): " + sizeBytes
                    + " bytes, " + (sizeBytes / BYTE_1024 / BYTE_1024) + " MB. Will not store more RCA data"
                    + " until some has been sent.");
            return true;
        }
        return false;
    }

    private long getStorageSize() {
        long storageSize = 0;
        File[] filesInStorageFolder =
                aStorageLocation.listFiles((dir, name) -> name.endsWith(RCA_FILE_EXTENSION));
        if (filesInStorageFolder != null) {
            for (File storedFile : filesInStorageFolder) {
                storageSize += storedFile.length();
            }
        }
        return storageSize;
    }

    /*
     * Write the client info, the system info, the Misc TA data and, if included, the apps log as
     * entries of one zip file.
     */
    private static void writeRCAFile(File aFile, RCARepresentation aRepresentation)
            throws IOException, JAXBException {
        try (ZipOutputStream zipStream =
                new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(aFile)))) {
            writeEntry(zipStream, ENTRY_CLIENT_INFO, RCAServiceImpl.marshal(aRepresentation
                    .getClientInfoRepresentation()).getBytes(StandardCharsets.UTF_8));
            writeEntry(zipStream, ENTRY_SYSTEM_INFO, RCAServiceImpl.marshal(aRepresentation
                    .getSystemInfoRepresentation()).getBytes(StandardCharsets.UTF_8));
            // The data fields stay null until set, so a missing part gives no entry.
            if (aRepresentation.getMiscTaData() != null) {
                writeEntry(zipStream, ENTRY_MISC_TA, aRepresentation.getMiscTaData());
            }
            if (aRepresentation.isAppsLogIncluded() && aRepresentation.getAppsLogData() != null) {
                writeEntry(zipStream, ENTRY_APPS_LOG, aRepresentation.getAppsLogData());
            }
        }
    }

    private static void writeEntry(ZipOutputStream aZipStream, String aName, byte[] aData) throws IOException {
        aZipStream.putNextEntry(new ZipEntry(aName));
        aZipStream.write(aData);
        aZipStream.closeEntry();
    }

    private void setupStorageLocation() throws IOException {
        if (!aStorageLocation.exists()) {
            aLogger.debug("Setting up RCA storage location: " + aStorageLocation);
            if (!aStorageLocation.mkdirs()) {
                throw new IOException("Failed to set up RCA storage location: " + aStorageLocation);
            }
        }
        cleanStorage();
    }

    /**
     * Clean the storage. RCA files last modified before the configured number of storage days
     * get deleted.
     */
    private void cleanStorage() {
        aLogger.debug("Cleaning up RCA storage");

        Calendar calendar = Calendar.getInstance();
        // With 60 storage days, files last modified over sixty days before now are removed.
        calendar.add(Calendar.DATE, -aStorageDays);
        final Date expireDate = calendar.getTime();

        File[] filesToDelete = aStorageLocation.listFiles(file -> file.getName().endsWith(RCA_FILE_EXTENSION)
                && new Date(file.lastModified()).before(expireDate));
        if (filesToDelete != null) {
            deleteRCAFile(filesToDelete);
        }
    }
}
