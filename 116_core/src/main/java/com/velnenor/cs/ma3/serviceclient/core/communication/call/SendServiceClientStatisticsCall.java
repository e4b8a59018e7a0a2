package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.SendStatisticsRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.SendStatisticsResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataStatisticSession;

/**
 * Sends statistics data contained in a list of
 * {@link com.sonyericsson.cs.ma3.common.data.serviceclient.DataStatisticSession} objects to server.
 */
public class SendServiceClientStatisticsCall extends ServerCall_ServiceClient {

    private final DataStatisticSession[] aStatisticSessions;
    private long[] aServerSessionIds = null;

    /**
     * Create a new {@code SendServiceClientStatisticsCall} object
     *
     * @param stats list of statistics data to send
     */
    public SendServiceClientStatisticsCall(DataStatisticSession[] stats) {
        aStatisticSessions = stats;
    }

    @Override
    public ClientRequest getRequest() {
        // Create new request with statistics data
        return new SendStatisticsRequest(aStatisticSessions);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof SendStatisticsResponse) {
            // Check if server could store the data
            if (((SendStatisticsResponse) response).hasError()) {
                // error
                return "Couldn\u00b4t store statistic data on server!!!";
            } else {
                // Success
                aServerSessionIds = ((SendStatisticsResponse) response).getServiceSessionIds();
            }
        } else {
            return handleWrongResponse(response);
        }
        // Null signals success to the caller.
        return null;
    }

    /**
     * If storing of the statistics was successful this method can be
     * used to retrieve the IDs of the issued server sessions.
     * <p>
     * Will return {@code null} if no successful response has been received yet.
     *
     * @return the latest received serviceSessionIds.
     */
    public long[] getLastReportedServiceSessionIds() {
        // This returns the array held by the call, not a copy, so changes made by the caller show
        // up here.
        return aServerSessionIds;
    }
}
