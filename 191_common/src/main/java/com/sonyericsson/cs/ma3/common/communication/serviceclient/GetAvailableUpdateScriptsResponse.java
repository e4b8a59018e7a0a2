package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataUpdateScript;

import java.util.List;

/**
 * Response to a {@link GetAvailableUpdateScriptsRequest}.
 */
public class GetAvailableUpdateScriptsResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The available update scripts. */
    private final List<DataUpdateScript> aDataUpdateScript;

    /**
     * Creates the response.
     *
     * @param pDataUpdateScript the available update scripts
     */
    public GetAvailableUpdateScriptsResponse(List<DataUpdateScript> pDataUpdateScript) {
        aDataUpdateScript = pDataUpdateScript;
    }

    /**
     * Gets the available update scripts.
     *
     * @return the available update scripts
     */
    public List<DataUpdateScript> getDataUpdateScript() {
        return aDataUpdateScript;
    }
}
