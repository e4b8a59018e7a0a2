package com.velnenor.cs.ess.dist.representation.secs;

/**
 * Response structure for SAKE authentication: the challenge signed by the signing server.
 *
 */
public class SakeAuthenticateResponse {
    /**
     * Null unless set; the array is shared with callers rather than copied.
     */
    private byte[] responseData;

    public SakeAuthenticateResponse() {
    }

    public SakeAuthenticateResponse(byte[] responseData) {
        this.responseData = responseData;
    }

    public byte[] getResponseData() {
        return responseData;
    }

    public void setResponseData(byte[] responseData) {
        this.responseData = responseData;
    }

}
