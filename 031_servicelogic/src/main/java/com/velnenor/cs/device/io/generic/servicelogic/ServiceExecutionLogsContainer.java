package com.velnenor.cs.device.io.generic.servicelogic;

import java.util.List;
import java.util.Optional;

/**
 * This interface provides the log data from service execution in order to be possible to persist this data.
 */
public interface ServiceExecutionLogsContainer {

    /**
     * Records one sent file; the values map onto a ServiceSentFileInfo returned by getSentFiles.
     */
    void addSentFileToTracking(String containerName, String name, long filesize, long duration,
            double speed, boolean success);

    List<ServiceSentFileInfo> getSentFiles();

    /**
     * Sets the loader log
     *
     * @param loaderLog the loader log file
     */
    void setLoaderLog(Optional<String> loaderLog);

    /**
     * Gets the loader log
     *
     * @return the loader log file as {@link Optional}
     */
    Optional<String> getLoaderLog();
}
