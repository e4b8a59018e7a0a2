package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;

/**
 * Asks for the synchronization list of the products.
 */
public class GetProductSynchListRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the request.
     */
    public GetProductSynchListRequest() {
        // Nothing to do
    }
}
