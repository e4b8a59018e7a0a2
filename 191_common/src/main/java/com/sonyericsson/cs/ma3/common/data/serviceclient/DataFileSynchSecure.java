package com.sonyericsson.cs.ma3.common.data.serviceclient;

/**
 * The synchronization data of a file together with the secure pass needed to download it.
 */
public class DataFileSynchSecure extends DataFileSynch {

    private static final long serialVersionUID = 1L;

    /** The secure pass that gives access to the file. */
    public long aSecurePass;

    /**
     * Creates the synchronization data of a file with its secure pass.
     *
     * @param pFileId the server id of the file
     * @param pFileVersionId the server id of the version of the file
     * @param pFileLastUpdated when the file was last updated on the server
     * @param pFileVersionLastUpdated when the version was last updated on the server
     * @param pFileContentInfoId the server id of the content of the file
     * @param pFileContentLength the length of the content, in bytes
     * @param pFileReleaseStatus the release status of the file in the service
     * @param pSecurePass the secure pass that gives access to the file
     */
    public DataFileSynchSecure(long pFileId, long pFileVersionId, long pFileLastUpdated,
            long pFileVersionLastUpdated, long pFileContentInfoId, long pFileContentLength,
            int pFileReleaseStatus, long pSecurePass) {
        super(pFileId, pFileVersionId, pFileLastUpdated, pFileVersionLastUpdated, pFileContentInfoId,
                pFileContentLength, pFileReleaseStatus);
        aSecurePass = pSecurePass;
    }
}
