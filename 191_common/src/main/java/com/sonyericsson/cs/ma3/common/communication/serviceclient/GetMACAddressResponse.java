package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

import java.util.List;

/**
 * Response to a {@link GetMACAddressRequest}.
 */
public class GetMACAddressResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The new MAC addresses. */
    private final List<String> aMACAddresses;

    /**
     * Creates the response.
     *
     * @param pMACAddresses the new MAC addresses
     */
    public GetMACAddressResponse(List<String> pMACAddresses) {
        aMACAddresses = pMACAddresses;
    }

    /**
     * Gets the new MAC addresses.
     *
     * @return the new MAC addresses
     */
    public List<String> getMACAddresses() {
        return aMACAddresses;
    }
}
