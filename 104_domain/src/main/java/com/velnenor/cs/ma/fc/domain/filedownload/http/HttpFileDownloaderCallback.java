package com.velnenor.cs.ma.fc.domain.filedownload.http;

import com.velnenor.cs.generic.filedownload.FileDownloaderCallback;

/**
 * HttpFileDownloaderCallback interface.
 */
public interface HttpFileDownloaderCallback extends FileDownloaderCallback {

    /**
     * Called when a download has failed.
     * @param e Exception.
     */
    void downloadFailed(final Exception e);
}
