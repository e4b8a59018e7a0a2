package com.velnenor.cs.ma.download.file;

/**
 * Interface for classes that via the FileDownloadManager service can download files.
 * This worker is responsible for using information stored by the file download manager
 * and the downloadable info class to download a blob file.
 * The worker is implemented as a <code>Runnable</code> and is meant to be used with parallel
 * downloading using an <code>ExecutorService</code>.
 */
interface FileDownloadWorker extends Runnable {

    /**
     * Checks if the downloader has finished its operation.
     *
     * @return true if the downloader has finished/terminated, else false
     */
    boolean isTerminated();

    /**
     * Returns the result of the downloader. If the download process has not started it
     * will return null.
     *
     * @return the result from the download/null if not started
     */
    DownloadWorkDoneCallback.DownloadResultType getDownloadResult();

    /**
     * Returns the id of the file being downloaded.
     *
     * @return the file id
     */
    String getFileId();
}
