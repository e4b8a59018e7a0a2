package com.velnenor.cs.ma.download.file;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.ProgressToBytesUtil;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.download.internal.DownloadMessages;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Class supervising and collecting the different individual file download results
 * for a number of files that needs to be downloaded together.
 */
public class FileSetDownloadMonitor {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * A Vector, because cancel checks from downloader threads read it while the waiting thread
     * removes finished workers.
     */
    private final List<FileDownloadWorker> aRunningWorkers;
    /**
     * Workers started by other file sets; while any remain, the task name shows that this set is
     * waiting on them.
     */
    private final Set<FileDownloadWorker> aFilesFromOtherDownloadWorkers;
    private final ProgressMonitor aProgressMonitor;
    private final String aDownloadTaskName;
    private final TimeLeftEstimater aTimeEstimater;
    private final FileSetDownloadCanceller aCanceller;

    private DownloadFileException aDownloadException;

    private UserCanceledException aCanceledException;
    private boolean aHasPerformedCancel;

    /**
     * Default constructor that sets up a monitor with a list of the different download
     * workers that the monitor needs to collect a result for.
     * @param monitor the progress monitor for the whole download process
     * @param totalBytesToDownload the total number of bytes to download over the air
     *        in this file set
     * @param canceller object to use when a cancel of the download is initiated
     *        by user operation
     */
    public FileSetDownloadMonitor(ProgressMonitor monitor, long totalBytesToDownload,
        FileSetDownloadCanceller canceller) {
        aProgressMonitor = monitor;
        aRunningWorkers = new Vector<FileDownloadWorker>();
        aFilesFromOtherDownloadWorkers = new HashSet<FileDownloadWorker>();
        String downloadSize = ProgressToBytesUtil.bytesToSizeString(totalBytesToDownload);
        aDownloadTaskName = MessageFormat.format(DownloadMessages.Downloading, downloadSize);
        int totalWork = BytesToProgress.bytesToWorkUnits(totalBytesToDownload);
        aTimeEstimater = new TimeLeftEstimater(totalWork, aProgressMonitor);
        aCanceller = canceller;
    }

    /**
     * Creates a new progress monitor for a new download worker. The monitor makes sure
     * that the time left estimator is able to collect the progress that has been done
     * by the worker with the created monitor.
     *
     * @param numBytesToDownload the total number of bytes this download worker needs to
     *            download from the blob service
     *
     * @return new progress monitor for a new download worker
     */
    ProgressMonitor createDownloaderProgressMonitor(long numBytesToDownload) {
        return new ParallelProgressMonitor(numBytesToDownload);
    }

    /**
     * Adds the specified worker to the list of workers to monitor.
     *
     * @param worker the download worker to monitor
     * @param otherDownload true if the worker is downloading a file that some other file is
     *            waiting on hence has been started by a depending download, else false
     */
    void addDownloadWorkerToWatch(FileDownloadWorker worker, boolean otherDownload) {
        if (otherDownload) {
            aFilesFromOtherDownloadWorkers.add(worker);
        }
        aRunningWorkers.add(worker);
    }

    /**
     * Process the result from the file downloader and update the total result for the blob downloads
     * so far. If several downloads fail only the first failure result will be used as a base for the
     * result from this downloader when returning from from its download operation.
     * @param worker the processed worker
     */
    void processResult(FileDownloadWorker worker) {
        DownloadWorkDoneCallback.DownloadResultType downloadResultType = worker.getDownloadResult();
        if (downloadResultType != DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_SUCCESS) {
            aLogger.warn(CoreErrorCodes.EC_A3_039,
                "Failed to download file: " + worker.getFileId() + " due to: " + downloadResultType);

            // A user cancel, or any failure after the first, only sets the cancel exception, so
            // the first failure stays the one reported.
            if ( downloadResultType == DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_ABORTED
                || aDownloadException != null ) {
                //DownloadAborted means user canceled; only the first failure becomes the download exception
                aCanceledException =
                    new UserCanceledException("The file download was cancelled.");
            } else {
                aDownloadException =
                    new DownloadFileException(
                        "Failed to download file: " + downloadResultType, worker.getFileId().toString());
            }
        }
    }

    /**
     * Updates the task name with a new string edit depending on if the current download task actually is waiting
     * for some other download task to provide some of the files for this task.
     */
    void updateTaskName() {
        String toSet = aDownloadTaskName;
        if (!aFilesFromOtherDownloadWorkers.isEmpty()) {
            toSet += " " + DownloadMessages.WaitingOnDownload;

        }
        aProgressMonitor.setTaskName(toSet);
    }

    /**
     * Wait for the completion of the file download. The method will only return when
     * all files for the download has completed or been aborted.
     * @throws UserCanceledException when user canceled download
     * @throws DownloadFileException when the download fails
     */
    public void waitForCompletion()
        throws UserCanceledException, DownloadFileException {
        updateTaskName();
        List<FileDownloadWorker> finishedWorkers = new ArrayList<FileDownloadWorker>();

        try {

            // Polls every 150 ms rather than blocking, and keeps waiting through interrupts until
            // every worker has ended.
            while (!aRunningWorkers.isEmpty()) {
                for (FileDownloadWorker worker : aRunningWorkers) {
                    if (worker.isTerminated()) {
                        finishedWorkers.add(worker);
                    }
                }

                for (FileDownloadWorker finished: finishedWorkers) {
                    // Removed in a second loop, because removing while iterating the Vector would
                    // throw ConcurrentModificationException.
                    synchronized (this) {
                        aRunningWorkers.remove(finished);
                        aFilesFromOtherDownloadWorkers.remove(finished);
                    }
                    processResult(finished);
                }
                if (!finishedWorkers.isEmpty()) {
                    updateTaskName();
                    finishedWorkers.clear();
                }

                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    //If someone interrupts us, we will continue waiting
                }
            }

            // A failure wins over a user cancel when both happened.
            if (aDownloadException != null) {
                throw aDownloadException;
            } else if (aCanceledException != null) {
                throw aCanceledException;
            }

        } finally {
            // Always stops the estimator thread, even when an exception is thrown.
            aTimeEstimater.stop();
        }

    }

    /**
     * This method has to be called when there has been an error or the wait for
     * completion has been interrupted before it finished. It will stop the time
     * left estimator to minimize the risk of leaked thread resources.
     */
    public void stop() {
        aTimeEstimater.stop();
    }

    /**
     * Increases the progress monitor with the provided amount of units.
     * @param units the units that has been accomplished by the download since
     *            last the time left estimator call
     */
    synchronized void increaseProgress(int units) {
        aProgressMonitor.worked(units);
    }

    /**
     * Performs a cancellation of all the file download workers added to the file
     * set download monitor. The cancellation logic is able to keep track of how
     * many workers that each is downloading a certain file so a cancel will only
     * be triggered for a downloader that is last to cancel using a certain file.
     */
    synchronized void attemptToCancelDownloads() {
        // Runs only once per file set, even though every downloader monitor calls it when it sees
        // the cancel.
        if (!aHasPerformedCancel) {
            List<FileContentId> ids = new LinkedList<FileContentId>();
            // A worker may appear in both lists; its id is passed only once, taking one off
            // that file's count.
            for (FileDownloadWorker worker : aRunningWorkers) {
                ids.add(FileContentId.parseFromFileName(worker.getFileId()));
            }
            for (FileDownloadWorker worker : aFilesFromOtherDownloadWorkers) {
                if (!aRunningWorkers.contains(worker)) {
                    ids.add(FileContentId.parseFromFileName(worker.getFileId()));
                }
            }
            aCanceller.cancel(ids);
        	// Set after cancel returns; the method is synchronized, so no second call can slip in
        	// between.
        	aHasPerformedCancel = true;
        }
    }

    /**
     * Progress monitor used to track progress for a single file download worker. The
     * monitor is responsible for updating the total progress with the latest
     * increment when the when the download worker is polled.
     */
    class ParallelProgressMonitor implements ProgressMonitor {
        private final int aTotalWork;
        private int aReported;
        private boolean aIsCanceled;

        /**
         * Default constructor. Construction a progress monitor for a file downloader
         * using the specified maximum number of bytes for the file download size.
         * @param bytesToDownload the numbers of bytes for this file download
         */
        ParallelProgressMonitor(long bytesToDownload) {
            aTotalWork = BytesToProgress.bytesToWorkUnits(bytesToDownload);
            aReported = 0;
            aIsCanceled = false;
        }

        @Override
        public void beginTask(String taskName, int totalWork, boolean canCancel) {
            //Ignored, the work is set up from the file size
        }

        @Override
        public void done() {
            //Ignored, the work is set up from the file size
        }

        @Override
        public boolean isCanceled() {
            // Each poll passes a cancel of the whole set on to the shared canceller. The cancel
            // flag itself may also be set from outside through setCanceled.
            if (aProgressMonitor.isCanceled()) {
                attemptToCancelDownloads();
                aIsCanceled = true;
            }
            return aIsCanceled;
        }

        @Override
        public void setCanceled(boolean value) {
            aIsCanceled = value;
        }

        @Override
        public boolean isCancelable() {
            return aProgressMonitor.isCancelable();
        }

        public void setCancelable(boolean cancelable) {
            // cannot change
        }

        @Override
        public void setTaskName(String taskName) {
         // cannot change
        }

        @Override
        public void setWorkRemaining(int totalWork) {
            //We do not know a better answer in this case
        }

        public void subTask(String subName) {
            // we ignore subtasks
        }

        @Override
        public int getTotalWorked() {
            return aProgressMonitor.getTotalWorked();
        }

        @Override
        public void timeLeft(int seconds) {
            // ignored
        }

        @Override
        public void worked(int units) {
            //Caps the reported work at the total work of this download
            aReported += units;
            // Example: with total 10, reported 8 and then 5 more, the sum is 13, so only 10 - 8 =
            // 2 units are passed on.
            if (aReported <= aTotalWork) {
                aTimeEstimater.worked(units);
                increaseProgress(units);
            } else {
                int workToReport = aTotalWork - (aReported - units);
                if (workToReport > 0) {
                    aTimeEstimater.worked(workToReport);
                    increaseProgress(workToReport);
                }
            }
        }
    }
}
