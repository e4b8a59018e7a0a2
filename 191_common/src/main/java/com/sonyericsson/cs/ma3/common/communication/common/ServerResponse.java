package com.sonyericsson.cs.ma3.common.communication.common;

import java.io.Serializable;

/**
 * Base class of all responses that the server sends back for a {@link ClientRequest}.
 */
public abstract class ServerResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Sequence number of the http request that the server answered, -1 if not set. */
    private long aHttpRequestNumber = -1;

    /**
     * Creates a response.
     */
    protected ServerResponse() {
        // Nothing to do
    }

    /**
     * Gets the sequence number that the server gave the http request this response answers.
     *
     * @return the http request number, -1 if not set
     */
    public long getHttpRequestNumber() {
        return aHttpRequestNumber;
    }

    /**
     * Sets the sequence number of the http request this response answers.
     *
     * @param pHttpRequestNumber the http request number
     */
    public void setHttpRequestNumber(long pHttpRequestNumber) {
        aHttpRequestNumber = pHttpRequestNumber;
    }
}
