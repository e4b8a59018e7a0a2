package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFilePresentation;

/**
 * Response to a {@link GetFilePresentationForTESSRequest}: one array of file
 * presentations per script, in the order of the request.
 */
public class GetFilePresentationResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The file presentations, one array per script. */
    private final DataFilePresentation[][] aFilePresentations;

    /**
     * Creates the response.
     *
     * @param pFilePresentations the file presentations, one array per script
     */
    public GetFilePresentationResponse(DataFilePresentation[][] pFilePresentations) {
        aFilePresentations = pFilePresentations;
    }

    /**
     * Gets the file presentations, one array per script.
     *
     * @return the file presentations, one array per script
     */
    public DataFilePresentation[][] getFilePresentations() {
        return aFilePresentations;
    }
}
