package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;

/**
 * Asks for the start-up data: the file security options and file types.
 */
public class GetStartUpDataRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the request.
     */
    public GetStartUpDataRequest() {
        // Nothing to do
    }
}
