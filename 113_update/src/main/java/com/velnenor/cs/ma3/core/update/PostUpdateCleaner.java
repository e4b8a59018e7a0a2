/*
 * Promotes the temporary meta-data file fetched during an update check to the current meta-data
 * file, using paths derived from the UpdateConfig.
 */
package com.velnenor.cs.ma3.core.update;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.file.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 * The PostUpdateCleaner class is responsible for applying the new and removing
 * the temporary meta-data file after the update.
 * </p>
 *
 *
 */
public class PostUpdateCleaner {

    /** Log */
    private static LoggerInterface aLogger;

    static {
        aLogger = LoggingHandler.createLogger();
    }

    private final UpdateConfig aConfig;

    PostUpdateCleaner(UpdateConfig aUpdateConfig) {
        this.aConfig = aUpdateConfig;
    }

    void moveNewMetaDataFile() throws IOException {
        File tmpMetaDataFile = new File(aConfig.getLocalTmpMetaDataFilePath());
        File currentMetaDataFile = new File(aConfig.getLocalMetaDataFilePath());

        aLogger.info("Updating meta data file (" + currentMetaDataFile.getAbsolutePath() + ").");
        // If the copy throws, the method stops before the delete step and the temporary file stays
        // in place.
        FileUtils.copyFile(tmpMetaDataFile, currentMetaDataFile);

        // A temporary file that cannot be deleted now is scheduled for deletion at JVM exit, so
        // the method still completes normally.
        if (tmpMetaDataFile.exists() && !tmpMetaDataFile.delete()) {
            tmpMetaDataFile.deleteOnExit();
            aLogger.info("Failed to delete temporary metadata file, will delete it on exit instead.");
        }
    }
}
