package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * Diagnostic data collected from a device, sent to the server.
 */
public class DataFileDiagnostic implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The version of the header of the diagnostic data. */
    private final int aHeaderVersion;

    /** When the data was collected, in milliseconds since the epoch. */
    private final long aTimestamp;

    /** The diagnostic data. */
    private final byte[] aData;

    /**
     * Creates diagnostic data.
     *
     * @param pHeaderVersion the version of the header of the diagnostic data
     * @param pTimestamp when the data was collected, in milliseconds since the epoch
     * @param pData the diagnostic data
     */
    public DataFileDiagnostic(int pHeaderVersion, long pTimestamp, byte[] pData) {
        aHeaderVersion = pHeaderVersion;
        aTimestamp = pTimestamp;
        aData = pData;
    }

    /**
     * @return the version of the header of the diagnostic data
     */
    public int getHeaderVersion() {
        return aHeaderVersion;
    }

    /**
     * @return when the data was collected, in milliseconds since the epoch
     */
    public long getTimestamp() {
        return aTimestamp;
    }
}
