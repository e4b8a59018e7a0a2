package com.sonyericsson.cs.ma3.common.communication.common;

/**
 * Request that tests the connection to the server; the server answers with a
 * {@link PingResponse} carrying the same data.
 */
public class PingRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The data to echo. */
    private final byte[] aData;

    /**
     * Creates the request.
     *
     * @param pData the data to echo
     */
    public PingRequest(byte[] pData) {
        aData = pData;
    }

    /**
     * Gets the data to echo.
     *
     * @return the data to echo
     */
    public byte[] getData() {
        return aData;
    }
}
