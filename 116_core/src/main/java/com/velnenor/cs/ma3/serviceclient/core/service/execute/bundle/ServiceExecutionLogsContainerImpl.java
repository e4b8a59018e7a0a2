package com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle;

import com.velnenor.cs.device.io.generic.servicelogic.ServiceExecutionLogsContainer;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceSentFileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * This class is used for keeping track of the
 * installation status of a service.
 */
public class ServiceExecutionLogsContainerImpl implements ServiceExecutionLogsContainer {

    /**
     * List containing the files that have been sent or part of the execution.
     */
    private final List<ServiceSentFileInfo> aSentFiles;

    /**
     * Loader log.
     */
    private Optional<String> aLogs;

    /**
     * Default c-tor.
     */
    public ServiceExecutionLogsContainerImpl() {
        this.aSentFiles = new ArrayList<ServiceSentFileInfo>();
        this.aLogs = Optional.empty();
    }

    /**
     * Add a sent file for tracking.
     * @param aServicefileName The name of the file sent
     * @param aServicefileType The Type of the file sent
     * @param aServiceFileSize The size of the file sent
     * @param aSentSize     The size of the data sent
     * @param aServiceFileTime How long it took
     * @param aSuccess      If it was successfully sent
     */
    @SuppressWarnings("checkstyle:hiddenfield")
    public void addSentFileToTracking(String aServicefileName, String aServicefileType, long aServiceFileSize,
            long aSentSize, double aServiceFileTime, boolean aSuccess) {

        // aSentFiles is never null, so this check only skips tracking after setLoaderLog(null) has
        // been called.
        if (aLogs != null && aSentFiles != null) {
            ServiceSentFileInfo sentFile = new ServiceSentFileInfo(aServicefileName, aServicefileType, aServiceFileSize,
                    aSentSize, aServiceFileTime, aSuccess);

            this.aSentFiles.add(sentFile);
        }

    }

    @Override
    public List<ServiceSentFileInfo> getSentFiles() {
        // This returns the live internal list, so callers see later additions and can modify it.
        return this.aSentFiles;
    }

    @Override
    public Optional<String> getLoaderLog() {
        return this.aLogs;
    }

    /**
     * Sets the Log from the loader.
     *
     * @param aLogs
     *     the Log from the loader.
     */
    public void setLoaderLog(Optional<String> aLogs) {
        // A null argument is stored as is, and getLoaderLog will then return null rather than an
        // empty Optional.
        this.aLogs = aLogs;
    }
}
