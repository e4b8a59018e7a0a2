package com.sonyericsson.cs.ma3.common.communication.common;

/**
 * Response to a {@link PingRequest}: the connection to the server works.
 */
public class PingResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The echoed data. */
    private final byte[] aData;

    /**
     * Creates the response.
     *
     * @param pData the echoed data
     */
    public PingResponse(byte[] pData) {
        aData = pData;
    }

    /**
     * Gets the echoed data.
     *
     * @return the echoed data
     */
    public byte[] getData() {
        return aData;
    }
}
