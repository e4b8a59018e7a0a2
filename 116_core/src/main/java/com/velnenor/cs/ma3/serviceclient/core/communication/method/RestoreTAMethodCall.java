package com.velnenor.cs.ma3.serviceclient.core.communication.method;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.RestoreTARequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.RestoreTAResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.TrimAreaPartition;

/**
 * Method call that retrieves the backed up data of a trim area partition of a device from the
 * server.
 */
public class RestoreTAMethodCall extends MethodCall {

    private final String aImei;
    private final TrimAreaPartition aPartition;
    /**
     * Left null until handleResponse receives a response of the expected type.
     */
    private byte[] aResponseData;

    /**
     * @param imei
     *            IMEI of the device.
     * @param partition
     *            The partition to restore.
     */
    public RestoreTAMethodCall(String imei, TrimAreaPartition partition) {
        aImei = imei;
        aPartition = partition;
    }

    @Override
    public ClientRequest getRequest() {
        return new RestoreTARequest(aImei, aPartition);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof RestoreTAResponse) {
            aResponseData = ((RestoreTAResponse) response).getData();
        } else {
            return handleWrongResponse(response);
        }
        return null;
    }

    /**
     * @return the backed up data of the partition, or null if no response was handled
     */
    public byte[] getResponseData() {
        return aResponseData;
    }
}
