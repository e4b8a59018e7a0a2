package com.velnenor.cs.ma.fc.p2p.upload;

/**
 * Interface for reading information about the number of ongoing uploads.
 */
public interface UploadingConnectionsInfo {

    /**
     * @return Number of uploads in progress, zero means not any.
     */
    int getNbrOfUploads();
}
