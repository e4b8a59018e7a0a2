/*
 * Requests static data for a given client type. It wraps the user types and countries from a
 * GetStaticDataResponse in a StaticData object, which getStaticData returns.
 */
package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.userregistration.GetStaticDataRequest;
import com.sonyericsson.cs.ma3.common.communication.userregistration.GetStaticDataResponse;
import com.velnenor.cs.ma3.client.servercomm.ServerCall;

/**
 * Get static data from server
 */
public class GetStaticDataCall extends ServerCall {
    private final int aClientType;
    private StaticData aStaticData;

    /**
     * Call constructor
     *
     * @param aClientType
     *            client type enumeration
     */
    public GetStaticDataCall(int aClientType) {
        // The same client type is sent each time getRequest builds a fresh request.
        this.aClientType = aClientType;
    }

    @Override
    public ClientRequest getRequest() {
        return new GetStaticDataRequest(aClientType);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof GetStaticDataResponse) {
            final GetStaticDataResponse sdr = (GetStaticDataResponse)response;
            // A new StaticData replaces any earlier one on each matching response.
            aStaticData = new StaticData(sdr.getUserTypes(), sdr.getCountries());
        } else {
            return handleWrongResponse(response);
        }
        return null;
    }

    /**
     * Get static data from response
     *
     * @return static data
     */
    public StaticData getStaticData() {
        // Null until a GetStaticDataResponse has been handled.
        return aStaticData;
    }
}
