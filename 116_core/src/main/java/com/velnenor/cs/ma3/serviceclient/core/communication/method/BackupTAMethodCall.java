package com.velnenor.cs.ma3.serviceclient.core.communication.method;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.BackupTARequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.BackupTAResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.TrimAreaPartition;

/**
 * Method call that asks the server to back up the data of a trim area partition of a device.
 */
public class BackupTAMethodCall extends MethodCall {

    private final String aImei;
    private final TrimAreaPartition aPartition;
    private final byte[] aData;
    /**
     * False until handleResponse receives a response of the expected type.
     */
    private boolean aResultStored;

    /**
     * @param imei
     *            IMEI of the device.
     * @param partition
     *            The partition that the data belongs to.
     * @param data
     *            The formatted units of the partition.
     */
    public BackupTAMethodCall(String imei, TrimAreaPartition partition, byte[] data) {
        aImei = imei;
        aPartition = partition;
        aData = data;
    }

    @Override
    public ClientRequest getRequest() {
        return new BackupTARequest(aImei, aPartition, aData);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof BackupTAResponse) {
            aResultStored = ((BackupTAResponse) response).getStored();
        } else {
            return handleWrongResponse(response);
        }
        return null;
    }

    /**
     * @return whether the server stored the data; false if a backup already existed
     */
    public boolean getResultStored() {
        return aResultStored;
    }
}
