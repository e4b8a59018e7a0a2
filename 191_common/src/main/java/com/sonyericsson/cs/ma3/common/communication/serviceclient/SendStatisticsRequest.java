package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataStatisticSession;

/**
 * Sends statistic sessions to the server.
 */
public class SendStatisticsRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The statistic sessions. */
    private final DataStatisticSession[] aStatisticSessions;

    /**
     * Creates the request.
     *
     * @param pStatisticSessions the statistic sessions
     */
    public SendStatisticsRequest(DataStatisticSession[] pStatisticSessions) {
        aStatisticSessions = pStatisticSessions;
    }

    /**
     * Gets the statistic sessions.
     *
     * @return the statistic sessions
     */
    public DataStatisticSession[] getStatisticSessions() {
        return aStatisticSessions;
    }
}
