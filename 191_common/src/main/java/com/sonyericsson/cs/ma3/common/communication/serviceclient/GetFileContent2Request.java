package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;

/**
 * Asks for the download information (parts, sizes and checksums) of a file's content.
 */
public class GetFileContent2Request extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The file version id. */
    private final long aFileVersionId;

    /** The last updated time stamp of the file. */
    private final long aFileLastUpdated;

    /** The last updated time stamp of the file version. */
    private final long aFileVersionLastUpdated;

    /** The secure pass of the file. */
    private final long aSecurePass;

    /**
     * Creates the request.
     *
     * @param pFileVersionId the file version id
     * @param pFileLastUpdated the last updated time stamp of the file
     * @param pFileVersionLastUpdated the last updated time stamp of the file version
     * @param pSecurePass the secure pass of the file
     */
    public GetFileContent2Request(long pFileVersionId, long pFileLastUpdated, long pFileVersionLastUpdated, long pSecurePass) {
        aFileVersionId = pFileVersionId;
        aFileLastUpdated = pFileLastUpdated;
        aFileVersionLastUpdated = pFileVersionLastUpdated;
        aSecurePass = pSecurePass;
    }

    /**
     * Gets the file version id.
     *
     * @return the file version id
     */
    public long getFileVersionId() {
        return aFileVersionId;
    }

    /**
     * Gets the last updated time stamp of the file.
     *
     * @return the last updated time stamp of the file
     */
    public long getFileLastUpdated() {
        return aFileLastUpdated;
    }

    /**
     * Gets the last updated time stamp of the file version.
     *
     * @return the last updated time stamp of the file version
     */
    public long getFileVersionLastUpdated() {
        return aFileVersionLastUpdated;
    }

    /**
     * Gets the secure pass of the file.
     *
     * @return the secure pass of the file
     */
    public long getSecurePass() {
        return aSecurePass;
    }
}
