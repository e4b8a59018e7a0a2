package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSecurityOption;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileType;

/**
 * Response to a {@link GetStartUpDataRequest}.
 */
public class GetStartUpDataResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The file security options. */
    private final DataFileSecurityOption[] aFileSecurityOptions;

    /** The file types. */
    private final DataFileType[] aFileTypes;

    /**
     * Creates the response.
     *
     * @param pFileSecurityOptions the file security options
     * @param pFileTypes the file types
     */
    public GetStartUpDataResponse(DataFileSecurityOption[] pFileSecurityOptions, DataFileType[] pFileTypes) {
        aFileSecurityOptions = pFileSecurityOptions;
        aFileTypes = pFileTypes;
    }

    /**
     * Gets the file security options.
     *
     * @return the file security options
     */
    public DataFileSecurityOption[] getFileSecurityOptions() {
        return aFileSecurityOptions;
    }

    /**
     * Gets the file types.
     *
     * @return the file types
     */
    public DataFileType[] getFileTypes() {
        return aFileTypes;
    }
}
