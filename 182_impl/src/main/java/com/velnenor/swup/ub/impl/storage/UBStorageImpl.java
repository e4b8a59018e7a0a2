/*
 * Keeps user-behaviour events as one JSON file per event ID under the event location, and the
 * remote config as config.json under the storage location. Construction creates both directories
 * and deletes event-root entries older than the configured number of days. Deletions that fail are
 * recorded by file name, so loadUnsentUBFiles and read(List) skip those files until the JVM
 * removes them on exit. isMaxSize sums the .json files in the event root against the megabyte
 * limit.
 */
package com.velnenor.swup.ub.impl.storage;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;
import com.velnenor.swup.ub.api.UBClientConfiguration;
import com.velnenor.swup.ub.impl.remoteconfig.RemoteConfig;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * User Behaviour storage helper. Stores UB files on disk and removes files older than the
 * configured number of storage days.
 */
public class UBStorageImpl implements UBStorage {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final int BYTE_1024 = 1024;

    protected static final String JSON_FILE_EXTENSION = ".json";
    protected static final String CONFIG_FILE_NAME = "config";

    /**
     * Root for event files; subdirectories may be created beneath it per event group.
     */
    private final File aEventStorageLocation;
    /**
     * Holds config.json, separate from the event files.
     */
    private final File aStorageLocation;
    private final int aStorageDays;
    private final int aStorageMaxSizeMb;
    /**
     * Names, not paths, of files whose delete failed and were scheduled for deletion on exit.
     * Matching against them uses the file name only.
     */
    private List<String> aFilesToBeDeleted;

    /**
     * Writes and reads every field; events use it, and so does readConfig.
     */
    private UBGson aGson;
    private UBGson aExcludingGson;

    public UBStorageImpl(UBClientConfiguration clientConfig) throws IOException {

        this.aStorageLocation = clientConfig.getStorageLocation().getAbsoluteFile();
        this.aEventStorageLocation = clientConfig.getEventInfoStorageLocation().getAbsoluteFile();
        this.aStorageDays = clientConfig.getStorageDays();
        this.aStorageMaxSizeMb = clientConfig.getStorageMaxSizeMb();
        this.aFilesToBeDeleted = new ArrayList<>();
        this.aGson = new UBGson();
        this.aExcludingGson = new UBGson(true);

        // Runs last, so the directories exist and expired events are purged before first use; a
        // failing mkdirs makes the constructor throw.
        setupStorageLocation();
    }

    @Override
    public void store(String aEventDirectory, UserBehaviorInfo aEvent) throws IOException {

        String aUBSubFolder = aEventStorageLocation.getAbsolutePath();
        // A null or empty directory stores in the event root. Otherwise the subfolder is created
        // on demand, so directory "x" and event ID 42 give <events>/x/42.json.
        if (aEventDirectory != null && !aEventDirectory.isEmpty()) {
            aUBSubFolder += File.separator + aEventDirectory;
        }
        createDirectoryIfNeeded(new File(aUBSubFolder));

        File file = new File(aUBSubFolder, aEvent.getEventID() + JSON_FILE_EXTENSION);

        // UBGson.write deletes an existing file first, so a repeated event ID replaces the earlier
        // file.
        aGson.write(file, aEvent);
    }

    @Override
    public void store(UserBehaviorInfo aEvent) throws IOException {
        store("", aEvent);
    }

    @Override
    public void store(RemoteConfig aConfig) throws IOException {
        // Always <storage>/config.json, overwritten on each successful store.
        File configFile = new File(aStorageLocation.getAbsolutePath(), CONFIG_FILE_NAME + JSON_FILE_EXTENSION);
        aExcludingGson.write(configFile, aConfig);
    }

    @Override
    public UserBehaviorInfo read(File aFile) throws IOException {
        if (aFile.exists()) {
            return aGson.read(aFile, UserBehaviorInfo.class);
        } else {
            throw new FileNotFoundException(
                    "The following UBE file could not be found: " + aFile.getAbsolutePath());
        }
    }

    @Override
    public RemoteConfig readConfig() throws IOException {
        File configFile = new File(aStorageLocation.getAbsolutePath(), CONFIG_FILE_NAME + JSON_FILE_EXTENSION);
        // Reading with the non-excluding Gson; fields that were not written stay unset.
        return aGson.read(configFile, RemoteConfig.class);
    }

    @Override
    public synchronized boolean isMaxSize() {
        long aSizeBytes = getStorageSize();
        // Truncated MB figure used only in the log message; the check below compares bytes.
        long aSizeMB = aSizeBytes / BYTE_1024 / BYTE_1024;

        // The long cast prevents int overflow: a 3000 MB limit is 3,145,728,000 bytes, above
        // Integer.MAX_VALUE. Reaching the limit exactly already counts as full.
        if (aSizeBytes >= (long) aStorageMaxSizeMb * BYTE_1024 * BYTE_1024) {
            String errorMsg = "Too much User Behaviour Event data in storage ("
                    + aEventStorageLocation + "): " + Long.toString(aSizeBytes) + " bytes, "
                    + Long.toString(aSizeMB) + " MB. Will not collect more UBE data until some "
                    + "has been sent.";
            aLogger.warn(errorMsg);
            return true;
        }
        return false;
    }

    private synchronized long getStorageSize() {

        // Counts only .json files directly in the event root, not those in subdirectories created
        // by store(String, ...).
        File[] filesInStorageFolder =
            aEventStorageLocation.listFiles((dir, name) -> name.endsWith(JSON_FILE_EXTENSION));
        long storageSize = 0;
        for (File storedFile : filesInStorageFolder) {
            storageSize += storedFile.length();
        }
        return storageSize;
    }

    @Override
    public synchronized List<File> loadUnsentUBFiles(String aDirectory) {
        File unsentFileLocation = aEventStorageLocation;
        if(aDirectory != null && !aDirectory.isEmpty()){
            unsentFileLocation = new File(aEventStorageLocation, aDirectory);
        }

        List<File> unsentFiles = new ArrayList<>();
        // A missing subdirectory gives an empty list rather than an error.
        if (unsentFileLocation.exists()) {
            File[] filesInStorageFolder =
                    unsentFileLocation.listFiles(pathname ->
                            pathname.getName().endsWith(JSON_FILE_EXTENSION));
            for (File unsentFileCandidate : filesInStorageFolder) {
                // Hides files whose deletion failed earlier, so they are not sent twice.
                if (!aFilesToBeDeleted.contains(unsentFileCandidate.getName())) {
                    unsentFiles.add(unsentFileCandidate);
                }
            }
        }
        return unsentFiles;
    }

    @Override
    public synchronized List<File> loadUnsentUBFiles() {
        return loadUnsentUBFiles(null);
    }

    @Override
    public synchronized void deleteUBFile(File... aFiles) {
        for (File fileToBeDeleted : aFiles) {
            // Null and already-missing entries are skipped silently.
            if (fileToBeDeleted != null && fileToBeDeleted.exists()) {
                aLogger.debug("Deleting file: " + fileToBeDeleted.getName());
                if (!fileToBeDeleted.delete()) {
                    aLogger.warn("Unable to delete file: " + fileToBeDeleted.getName() + " , " +
                            "deleting it on exit");
                    // The name is also recorded so listings and reads ignore the file until the
                    // JVM exits.
                    fileToBeDeleted.deleteOnExit();
                    aFilesToBeDeleted.add(fileToBeDeleted.getName());
                }
            }
        }
    }

    private void setupStorageLocation() throws IOException {
        createDirectoryIfNeeded(aStorageLocation);
        createDirectoryIfNeeded(aEventStorageLocation);
        cleanEventStorage();
    }

    private static void createDirectoryIfNeeded(File aDirectory) throws IOException {
        if (!aDirectory.exists()) {
            aLogger.debug("Setting up UB storage location: " + aDirectory);
            if (!aDirectory.mkdirs()) {
                String errorMessage = "Failed to set up UB storage location: " + aDirectory;
                throw new IOException(errorMessage);
            }
        }
    }

    /**
     * Clean the storage. Files last modified before the configured number of storage days will
     * get deleted.
     */
    private void cleanEventStorage() {
        aLogger.debug("Cleaning up UB Event storage");

        Calendar calendar = Calendar.getInstance();
        // With 7 storage days, anything last modified more than 7 days before now qualifies for
        // deletion.
        calendar.add(Calendar.DATE, -aStorageDays);
        final Date expireDate = calendar.getTime();

        // Only the event root is scanned, and the filter checks age alone, so any old entry there
        // qualifies, not just .json files.
        File[] filesToDelete = aEventStorageLocation.listFiles(new FileFilter() {
            @Override
            public boolean accept(File aFile) {
                return acceptAge(aFile);
            }

            private boolean acceptAge(File aFile) {
                Date date = new Date(aFile.lastModified());
                return date.before(expireDate);
            }
        });

        // listFiles returns null when the directory cannot be listed.
        if (filesToDelete != null) {
            for (File fileToBeDeleted : filesToDelete) {
                deleteUBFile(fileToBeDeleted);
            }
        }
    }

    @Override
    public List<UserBehaviorInfo> read(List<File> aFiles) {

        // Names pending deletion are dropped first; each unreadable file is then logged and left
        // out, so the result can be shorter than the input.
        List<File> aReadableFiles = aFiles.stream()
                .filter(p -> !aFilesToBeDeleted.contains(p.getName()))
                .collect(Collectors.toList());
        List<UserBehaviorInfo> userBehaviorInfoList = new ArrayList<>();
        for (File file : aReadableFiles) {
            try {
                userBehaviorInfoList.add(read(file));
            } catch (IOException e) {
                aLogger.warn("Could not read the UBE File: " + file.getAbsolutePath(), e);
            }
        }
        return userBehaviorInfoList;
    }
}
