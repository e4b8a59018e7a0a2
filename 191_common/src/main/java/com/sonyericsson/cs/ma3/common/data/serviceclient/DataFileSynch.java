package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * The synchronization data of a file of a service: what identifies one version of the file and
 * its content, used to check if the file is stored locally and to download it.
 */
public class DataFileSynch implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The server id of the file. */
    public long aFileId;

    /** The server id of the version of the file. */
    public long aFileVersionId;

    /** When the file was last updated on the server. */
    public long aFileLastUpdated;

    /** When the version was last updated on the server. */
    public long aFileVersionLastUpdated;

    /** The server id of the content of the file. */
    public long aFileContentInfoId;

    /** The length of the content, in bytes. */
    public long aFileContentLength;

    /** The release status of the file in the service. */
    public int aFileReleaseStatus;

    /**
     * Creates the synchronization data of a file.
     *
     * @param pFileId the server id of the file
     * @param pFileVersionId the server id of the version of the file
     * @param pFileLastUpdated when the file was last updated on the server
     * @param pFileVersionLastUpdated when the version was last updated on the server
     * @param pFileContentInfoId the server id of the content of the file
     * @param pFileContentLength the length of the content, in bytes
     * @param pFileReleaseStatus the release status of the file in the service
     */
    public DataFileSynch(long pFileId, long pFileVersionId, long pFileLastUpdated,
            long pFileVersionLastUpdated, long pFileContentInfoId, long pFileContentLength,
            int pFileReleaseStatus) {
        aFileId = pFileId;
        aFileVersionId = pFileVersionId;
        aFileLastUpdated = pFileLastUpdated;
        aFileVersionLastUpdated = pFileVersionLastUpdated;
        aFileContentInfoId = pFileContentInfoId;
        aFileContentLength = pFileContentLength;
        aFileReleaseStatus = pFileReleaseStatus;
    }

    /**
     * @return the server id of the content of the file
     */
    public long getFileContentInfoId() {
        return aFileContentInfoId;
    }
}
