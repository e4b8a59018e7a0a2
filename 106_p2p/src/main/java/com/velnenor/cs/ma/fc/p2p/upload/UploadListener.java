package com.velnenor.cs.ma.fc.p2p.upload;

/**
 * Interface for starting and finished uploading of files.
 */
public interface UploadListener {
    /**
     * Called when possibly uploading of a file starts.
     */
    void startedUploadingFile();

    /**
     * Called when uploading of a file finishes.
     */
    void finishedUploadingFile();
}
