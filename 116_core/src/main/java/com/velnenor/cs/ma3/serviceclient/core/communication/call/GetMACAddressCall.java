package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetMACAddressRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetMACAddressResponse;

import java.util.List;

/**
 * Do a request for the new MAC adress.
 * 
 */
public class GetMACAddressCall
    extends ServerCall_ServiceClient {

    private int aNbrOfMacAddresses;

    private String[] aNewMacAddresses;

    private String aDeviceId;

    /**
     * Constructor.
     * 
     * @param deviceId
     *            the device id.
     * @param aNbrOfMacAddresses
     *            number of new mac addresses needed.
     */
    public GetMACAddressCall(String deviceId, int aNbrOfMacAddresses) {
        this.aDeviceId = deviceId;
        this.aNbrOfMacAddresses = aNbrOfMacAddresses;
    }

    /**
     * Get new mac addresses.
     * 
     * @return array of new mac addresses.
     */
    public String[] getNewMacAddresses() {
        // Stays null until a matching response has been handled.
        return aNewMacAddresses;
    }

    @Override
    public ClientRequest getRequest() {
        return new GetMACAddressRequest(aDeviceId, aNbrOfMacAddresses);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        // Any other response type is passed to handleWrongResponse and the stored addresses are
        // left unchanged.
        if (response instanceof GetMACAddressResponse) {
            List<String> macAddresses = ((GetMACAddressResponse)response).getMACAddresses();
            // The array is sized to the list, so it holds exactly the returned addresses in server
            // order; an empty list gives an empty array.
            aNewMacAddresses = macAddresses.toArray(new String[macAddresses.size()]);
            return null;
        }
        return handleWrongResponse(response);
    }
}
