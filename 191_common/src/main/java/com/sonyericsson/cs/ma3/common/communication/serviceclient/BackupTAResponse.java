package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

/**
 * Response to a {@link BackupTARequest}.
 */
public class BackupTAResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** Whether the server stored the data; false if a backup already existed. */
    private final boolean aStored;

    /**
     * Creates the response.
     *
     * @param pStored whether the server stored the data; false if a backup already existed
     */
    public BackupTAResponse(boolean pStored) {
        aStored = pStored;
    }

    /**
     * Gets whether the server stored the data.
     *
     * @return whether the server stored the data; false if a backup already existed
     */
    public boolean getStored() {
        return aStored;
    }
}
