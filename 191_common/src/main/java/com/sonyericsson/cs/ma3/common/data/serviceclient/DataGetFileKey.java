package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * The key to get a file from the server: the version of the file and the secure pass to it.
 */
public class DataGetFileKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The server id of the version of the file. */
    public long aFileVersionId;

    /** The secure pass that gives access to the file. */
    public long aSecurePass;

    /**
     * Creates a key.
     *
     * @param pFileVersionId the server id of the version of the file
     * @param pSecurePass the secure pass that gives access to the file
     */
    public DataGetFileKey(long pFileVersionId, long pSecurePass) {
        aFileVersionId = pFileVersionId;
        aSecurePass = pSecurePass;
    }
}
