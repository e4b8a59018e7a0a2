package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.data.serviceclient.TrimAreaPartition;

/**
 * Asks the server to back up the data of a trim area partition of a device, unless a backup is
 * already stored for the device.
 */
public class BackupTARequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The IMEI of the device. */
    private final String aImei;

    /** The partition that the data belongs to. */
    private final TrimAreaPartition aPartition;

    /** The formatted units of the partition. */
    private final byte[] aData;

    /**
     * Creates the request.
     *
     * @param pImei the IMEI of the device
     * @param pPartition the partition that the data belongs to
     * @param pData the formatted units of the partition
     */
    public BackupTARequest(String pImei, TrimAreaPartition pPartition, byte[] pData) {
        aImei = pImei;
        aPartition = pPartition;
        aData = pData;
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
     * Gets the partition that the data belongs to.
     *
     * @return the partition that the data belongs to
     */
    public TrimAreaPartition getPartition() {
        return aPartition;
    }

    /**
     * Gets the formatted units of the partition.
     *
     * @return the formatted units of the partition
     */
    public byte[] getData() {
        return aData;
    }
}
