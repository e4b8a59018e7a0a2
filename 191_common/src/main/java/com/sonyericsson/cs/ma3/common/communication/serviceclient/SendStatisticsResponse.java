package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

/**
 * Response to a {@link SendStatisticsRequest}.
 */
public class SendStatisticsResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** Whether the server failed to store the statistics. */
    private final boolean aError;

    /** The server ids of the stored sessions. */
    private final long[] aServiceSessionIds;

    /**
     * Creates the response.
     *
     * @param pError whether the server failed to store the statistics
     * @param pServiceSessionIds the server ids of the stored sessions
     */
    public SendStatisticsResponse(boolean pError, long[] pServiceSessionIds) {
        aError = pError;
        aServiceSessionIds = pServiceSessionIds;
    }

    /**
     * Gets whether the server failed to store the statistics.
     *
     * @return whether the server failed to store the statistics
     */
    public boolean hasError() {
        return aError;
    }

    /**
     * Gets the server ids of the stored sessions.
     *
     * @return the server ids of the stored sessions
     */
    public long[] getServiceSessionIds() {
        return aServiceSessionIds;
    }
}
