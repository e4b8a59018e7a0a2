package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.data.serviceclient.TrimAreaPartition;

/**
 * Asks the server for the backed up data of a trim area partition of a device.
 */
public class RestoreTARequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The IMEI of the device. */
    private final String aImei;

    /** The partition to restore. */
    private final TrimAreaPartition aPartition;

    /**
     * Creates the request.
     *
     * @param pImei the IMEI of the device
     * @param pPartition the partition to restore
     */
    public RestoreTARequest(String pImei, TrimAreaPartition pPartition) {
        aImei = pImei;
        aPartition = pPartition;
    }

    /**
     * Gets the IMEI of the device.
     *
     * @return the IMEI of the device
     */
    public String getImei() {
        return aImei;
    }

    /**
     * Gets the partition to restore.
     *
     * @return the partition to restore
     */
    public TrimAreaPartition getPartition() {
        return aPartition;
    }
}
