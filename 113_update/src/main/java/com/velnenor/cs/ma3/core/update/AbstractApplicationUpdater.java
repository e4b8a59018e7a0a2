package com.velnenor.cs.ma3.core.update;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma3.update.ta.TargetApplicationFile;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This is a utility class that should be inherited when implementing
 * an updater (i.e. a post update action or some other
 * class implementing {@code Runnable}) which requires a progress bar.
 * </p>
 *
 */
public abstract class AbstractApplicationUpdater {

    /** Log */
    private static LoggerInterface aLogger;

    /** Progress feedback */
    protected final ProgressMonitor aProgressMonitor;

    static {
        aLogger = LoggingHandler.createLogger();
    }

    /**
     * Abstract app updater.
     *
     * @param aProgressMonitor the monitor for progress feedback
     */
    public AbstractApplicationUpdater(ProgressMonitor aProgressMonitor) {
        this.aProgressMonitor = aProgressMonitor;
    }

    /**
     * Initializes progress monitor.
     *
     * @param size the size represented by the progress bar.
     */
    protected void initializeProgress(long size) {
        // The size is logged in bytes before conversion, so the log shows the raw figure rather
        // than the work units the bar is built from.
        aLogger.debug("Update size:" + size);
        // The bar is sized in work units derived from the byte count, so later progress reports
        // must use the same conversion to reach the end exactly.
        int workUnits = BytesToProgress.bytesToWorkUnits(size);
        // The final false is passed unchanged to the monitor alongside the fixed download message
        // and the work-unit total.
        aProgressMonitor.beginTask(UpdateMessages.FILE_UPDATE_DOWNLOAD_PROGRESS_MESSAGE, workUnits, false);
    }

    /**
     * Logs information about the files to download and remove.
     *
     * @param aFileList list of files
     * @param aDownloadSize the download size
     */
    protected void logSynchInfo(final List<TargetApplicationFile> aFileList, final long aDownloadSize) {
        // Entries are split by their delete flag; any entry not marked for deletion counts as a
        // download.
        List<TargetApplicationFile> filesToDownload = new ArrayList<TargetApplicationFile>();
        List<TargetApplicationFile> filesToRemove = new ArrayList<TargetApplicationFile>();
        // Get files to download and files to remove
        for (TargetApplicationFile file : aFileList) {
            if (file.doDelete()) {
                filesToRemove.add(file);
            } else {
                filesToDownload.add(file);
            }
        }

        aLogger.info("Preparing for application update...");
        // Only the download count and byte size reach info level; the delete count is logged at
        // debug.
        aLogger.info(filesToDownload.size() + " files will be downloaded (" + aDownloadSize + " bytes)");
        aLogger.debug(filesToRemove.size() + " files will be deleted (if they exist).");
    }

}
