package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataServiceCompositionResult;

/**
 * Response to a {@link SelectedTessServiceRequest}.
 */
public class SelectedTessServiceResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The service composition results. */
    private final DataServiceCompositionResult[] aSelectedTessService;

    /**
     * Creates the response.
     *
     * @param pSelectedTessService the service composition results
     */
    public SelectedTessServiceResponse(DataServiceCompositionResult[] pSelectedTessService) {
        aSelectedTessService = pSelectedTessService;
    }

    /**
     * Gets the service composition results.
     *
     * @return the service composition results
     */
    public DataServiceCompositionResult[] getSelectedTessService() {
        return aSelectedTessService;
    }
}
