package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;

/**
 * Asks for the Developer World alias of the logged in user.
 */
public class GetDeveloperWorldUserAliasRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the request.
     */
    public GetDeveloperWorldUserAliasRequest() {
        // Nothing to do
    }
}
