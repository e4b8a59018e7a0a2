package com.velnenor.cs.ma.download.file;

import com.velnenor.cs.generic.progress.ProgressMonitor;

/**
 * Interface describing a file download worker identifiable by its file id.
 *
 * The file id is obtained from {@link #getFileId()}.
 */
interface FileDownloadWorker extends Runnable {

    /**
     * Returns the id of the file being downloaded.
     *
     * @return the id of the file being downloaded
     */
    String getFileId();

    /**
     * Indicates if this worker has terminated.
     *
     * @return true if worker has terminated
     */
    boolean isTerminated();

    /**
     * Results of the file download operation.
     *
     * @return the download result
     */
    DownloadWorkDoneCallback.DownloadResultType getDownloadResult();

    /**
     * Adds a progress monitor that is updated by this worker's download.
     *
     * @param pProgressMonitor to add for this worker
     */
    void addProgressMonitor(ProgressMonitor pProgressMonitor);
}
