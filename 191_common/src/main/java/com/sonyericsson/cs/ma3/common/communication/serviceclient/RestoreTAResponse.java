package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

/**
 * Response to a {@link RestoreTARequest}.
 */
public class RestoreTAResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The backed up data of the partition. */
    private final byte[] aData;

    /**
     * Creates the response.
     *
     * @param pData the backed up data of the partition
     */
    public RestoreTAResponse(byte[] pData) {
        aData = pData;
    }

    /**
     * Gets the backed up data of the partition.
     *
     * @return the backed up data of the partition
     */
    public byte[] getData() {
        return aData;
    }
}
