package com.velnenor.cs.ma.download.file;

import com.velnenor.cs.ma.fc.domain.blob.FileContentId;

/**
 * Callback interface used by FileDownloadWorker to tell when the file download is
 * done and what the result was.
 */
interface DownloadWorkDoneCallback {

    /**
     * The different kind of result a file download can end up in.
     */
    enum DownloadResultType {
        /**
         * The only result that file-set monitors treat as a good download.
         */
        DOWNLOAD_SUCCESS,
        DOWNLOAD_FAILED_UNKNOWN,
        DOWNLOAD_FAILED_OPENING_FILE,
        /**
         * Set when the downloader throws UserCanceledException; file-set monitors report it as a
         * user cancel, not as a failure.
         */
        DOWNLOAD_ABORTED;
    }

    /**
     * Called when the worker has finished with the download and gives the worker result.
     *
     * @param contentId content id for the file blob that was downloaded
     * @param resultType the download result as a pre-defined enum
     * @param contentChecksum the checksum for the download content file
     * @param verificationCode a secure hash-code calculated from the file data
     * @param isUncompressed indicates if the downloaded file is uncompressed or not
     * @param bytesTransferred number of bytes transferred during the download
     * @param assumeChecksumOk true if the checksum check should be skipped
     */
    void downloadDone(FileContentId contentId,
                      DownloadResultType resultType,
                      long contentChecksum,
                      long verificationCode,
                      boolean isUncompressed,
                      long bytesTransferred,
                      boolean assumeChecksumOk);

}
