package com.velnenor.swup.ecs.tracking.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.ecs.tracking.api.TrackingConfiguration;
import com.velnenor.swup.ecs.tracking.api.TrackingConfiguration.ArchivationFlag;
import com.velnenor.swup.ecs.tracking.api.xml.ExecutionInfoRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.TrackingRepresentation;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.JAXBException;

/**
 * Stores the tracking files in the storage location of the {@link TrackingConfiguration}. Unsent
 * trackings lie directly in that folder; sent trackings are deleted, or archived in its "sent"
 * folder when the archivation flag asks for it.
 */
class TrackingStorageImpl implements TrackingStorage {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final String TRACKING_FILE_PREFIX = "tracking_";
    private static final String TRACKING_FILE_SUFFIX = ".xml";
    private static final String TEMP_FILE_SUFFIX = ".tmp";
    private static final String SENT_FOLDER = "sent";
    private static final AtomicInteger FILE_SEQUENCE = new AtomicInteger();

    private final File aStorageFolder;
    private final File aSentFolder;
    private final ArchivationFlag aArchivationFlag;
    private final int aStorageDays;

    /**
     * Create a storage in the storage location of the configuration.
     *
     * @param aConfig the tracking configuration
     */
    TrackingStorageImpl(TrackingConfiguration aConfig) {
        aStorageFolder = aConfig.getStorageLocation();
        aSentFolder = new File(aStorageFolder, SENT_FOLDER);
        aArchivationFlag = aConfig.getAchivationFlag();
        aStorageDays = aConfig.getStorageDays();
        createFolder(aStorageFolder);
    }

    @Override
    public File storeTrackingData(TrackingRepresentation aData) throws JAXBException {
        String xml = TrackingServiceImpl.marshal(aData);
        createFolder(aStorageFolder);
        // The time and a sequence number in the name keep the files unique and in the order they
        // were stored.
        File trackingFile = new File(aStorageFolder, TRACKING_FILE_PREFIX
                + String.format("%013d_%06d", System.currentTimeMillis(), FILE_SEQUENCE.incrementAndGet() % 1000000)
                + TRACKING_FILE_SUFFIX);
        try {
            writeFile(trackingFile, xml);
            return trackingFile;
        } catch (IOException e) {
            aLogger.warn(TrackingErrorCodes.EC_BE_004, "Failed to write tracking file: " + trackingFile.getAbsolutePath(), e);
            return null;
        }
    }

    @Override
    public List<File> loadUnsentTrackingFiles() {
        File[] files = aStorageFolder.listFiles(
                (aDir, aName) -> aName.startsWith(TRACKING_FILE_PREFIX) && aName.endsWith(TRACKING_FILE_SUFFIX));
        List<File> trackingFiles = new ArrayList<>();
        if (files != null) {
            trackingFiles.addAll(Arrays.asList(files));
            trackingFiles.sort(Comparator.comparing(File::getName));
        }
        return trackingFiles;
    }

    @Override
    public File removeLogsFromTrackingFile(File aTrackingFile) throws JAXBException, IOException {
        TrackingRepresentation tracking = TrackingServiceImpl.unmarshal(aTrackingFile);
        tracking.getConnectedDeviceTracking().getExecutionInfo()
                .setLogs(new ExecutionInfoRepresentation.LogsRepresentation());
        writeFile(aTrackingFile, TrackingServiceImpl.marshal(tracking));
        return aTrackingFile;
    }

    @Override
    public void handleSentTrackingFile(File aTrackingFile) throws JAXBException, IOException {
        File archivedFile = new File(aSentFolder, aTrackingFile.getName());
        switch (aArchivationFlag) {
            case SAVE:
                createFolder(aSentFolder);
                Files.move(aTrackingFile.toPath(), archivedFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                break;
            case SAVE_READABLE:
                // The logs are stored Base64 encoded; the archived copy gets them as plain text.
                TrackingRepresentation tracking = LogDataCalculator.decodeDataFromBase64(
                        TrackingServiceImpl.unmarshal(aTrackingFile), LogDataCalculator.CharsetsEnum.UTF8);
                createFolder(aSentFolder);
                writeFile(archivedFile, TrackingServiceImpl.marshal(tracking));
                Files.delete(aTrackingFile.toPath());
                break;
            case DONT_SAVE:
            default:
                Files.delete(aTrackingFile.toPath());
                break;
        }
        deleteOldArchivedFiles();
    }

    /**
     * Writes the text to a temporary file beside the target, which then replaces the target, so
     * that a tracking file is never read half written.
     */
    private static void writeFile(File aTarget, String aXml) throws IOException {
        File tempFile = new File(aTarget.getParentFile(), aTarget.getName() + TEMP_FILE_SUFFIX);
        try {
            Files.write(tempFile.toPath(), aXml.getBytes(StandardCharsets.UTF_8));
            Files.move(tempFile.toPath(), aTarget.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } finally {
            Files.deleteIfExists(tempFile.toPath());
        }
    }

    /**
     * Deletes the archived tracking files that are older than the configured number of storage
     * days.
     */
    private void deleteOldArchivedFiles() {
        File[] files = aSentFolder.listFiles((aDir, aName) -> aName.endsWith(TRACKING_FILE_SUFFIX));
        if (files == null) {
            return;
        }
        long oldestKept = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(aStorageDays);
        for (File file : files) {
            if (file.lastModified() < oldestKept && !file.delete()) {
                aLogger.warn(TrackingErrorCodes.EC_BE_006, "Failed to delete old tracking file: "
                        + file.getAbsolutePath());
            }
        }
    }

    private static void createFolder(File aFolder) {
        if (!aFolder.isDirectory() && !aFolder.mkdirs()) {
            aLogger.warn(TrackingErrorCodes.EC_BE_002, "Failed to create tracking folder: "
                    + aFolder.getAbsolutePath());
        }
    }
}
