package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

/**
 * Response to a {@link StoreAutoLoginRequest}.
 */
public class StoreAutoLoginResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The result of the request. */
    private final int aResult;

    /**
     * Creates the response.
     *
     * @param pResult the result of the request
     */
    public StoreAutoLoginResponse(int pResult) {
        aResult = pResult;
    }

    /**
     * Gets the result of the request.
     *
     * @return the result of the request
     */
    public int getResult() {
        return aResult;
    }
}
