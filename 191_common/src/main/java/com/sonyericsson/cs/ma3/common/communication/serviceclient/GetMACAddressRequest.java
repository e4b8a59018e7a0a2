package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;

/**
 * Asks the server for new MAC addresses for a device.
 */
public class GetMACAddressRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The id of the device. */
    private final String aDeviceId;

    /** The number of MAC addresses wanted. */
    private final int aNbrOfMacAddresses;

    /**
     * Creates the request.
     *
     * @param pDeviceId the id of the device
     * @param pNbrOfMacAddresses the number of MAC addresses wanted
     */
    public GetMACAddressRequest(String pDeviceId, int pNbrOfMacAddresses) {
        aDeviceId = pDeviceId;
        aNbrOfMacAddresses = pNbrOfMacAddresses;
    }

    /**
     * Gets the id of the device.
     *
     * @return the id of the device
     */
    public String getDeviceId() {
        return aDeviceId;
    }

    /**
     * Gets the number of MAC addresses wanted.
     *
     * @return the number of MAC addresses wanted
     */
    public int getNbrOfMacAddresses() {
        return aNbrOfMacAddresses;
    }
}
