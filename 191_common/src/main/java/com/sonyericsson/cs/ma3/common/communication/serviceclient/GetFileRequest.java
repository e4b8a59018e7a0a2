package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataGetFileKey;

/**
 * Asks for the data of one or more files.
 */
public class GetFileRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The keys (file version id and secure pass) of the files. */
    private final DataGetFileKey[] aFileKeys;

    /**
     * Creates the request.
     *
     * @param pFileKeys the keys (file version id and secure pass) of the files
     */
    public GetFileRequest(DataGetFileKey[] pFileKeys) {
        aFileKeys = pFileKeys;
    }

    /**
     * Gets the keys (file version id and secure pass) of the files.
     *
     * @return the keys (file version id and secure pass) of the files
     */
    public DataGetFileKey[] getFileKeys() {
        return aFileKeys;
    }
}
