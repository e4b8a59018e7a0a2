package com.velnenor.cs.ma.download.file;

import com.velnenor.cs.ma.fc.domain.blob.FileContentId;

/**
 * Interface describing a callback to be implemented by the class that holds a
 * set of download workers.
 *
 */
interface DownloadWorkDoneCallback {

    /**
     * Outcome reported by a worker through downloadDone; every failure that is not a cancel is
     * reported as DOWNLOAD_FAILED_UNKNOWN by the shown worker.
     */
    public enum DownloadResultType {
        DOWNLOAD_SUCCESS,
        DOWNLOAD_FAILED_UNKNOWN,
        DOWNLOAD_FAILED_OPENING_FILE,
        DOWNLOAD_ABORTED
    }

    /**
     * Callback function to notify the download manager when a file download has finished.
     * @param pId the content id of the file
     * @param pResult the result of the download
     * @param pChecksum the checksum of the file
     * @param pSizeDownloadedFile Actual download size
     */
    public void downloadDone(FileContentId pId,
        DownloadResultType pResult, long pChecksum, long pSizeDownloadedFile);
}
