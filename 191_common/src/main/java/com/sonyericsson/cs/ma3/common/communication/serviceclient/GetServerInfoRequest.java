package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;

/**
 * Asks for information about the server: its name and settings.
 */
public class GetServerInfoRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the request.
     */
    public GetServerInfoRequest() {
        // Nothing to do
    }
}
