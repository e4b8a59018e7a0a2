package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;

/**
 * Asks whether the logged in user is an internal user.
 */
public class IsSemcInternalUserRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the request.
     */
    public IsSemcInternalUserRequest() {
        // Nothing to do
    }
}
