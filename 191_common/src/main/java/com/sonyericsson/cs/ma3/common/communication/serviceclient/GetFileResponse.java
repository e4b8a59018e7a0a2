package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFile;

/**
 * Response to a {@link GetFileRequest}: the files, in the order of the keys.
 */
public class GetFileResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The files. */
    private final DataFile[] aDataFile;

    /**
     * Creates the response.
     *
     * @param pDataFile the files
     */
    public GetFileResponse(DataFile[] pDataFile) {
        aDataFile = pDataFile;
    }

    /**
     * Gets the files.
     *
     * @return the files
     */
    public DataFile[] getDataFile() {
        return aDataFile;
    }
}
