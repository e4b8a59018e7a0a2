package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataServiceComposition;

/**
 * Response to a {@link GetTessServiceRequest}.
 */
public class GetTessServiceResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The service composition. */
    private final DataServiceComposition aService;

    /**
     * Creates the response.
     *
     * @param pService the service composition
     */
    public GetTessServiceResponse(DataServiceComposition pService) {
        aService = pService;
    }

    /**
     * Gets the service composition.
     *
     * @return the service composition
     */
    public DataServiceComposition getService() {
        return aService;
    }
}
