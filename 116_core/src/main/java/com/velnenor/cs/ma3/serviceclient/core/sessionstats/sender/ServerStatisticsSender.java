/*
 * Sends locally stored statistic sessions to the server in an authenticated servlet call and
 * synchronizes the local database only when the server answers positively. StatisticsSenderFactory
 * uses this variant when feedback is disabled. It returns false on empty input, a negative
 * response or a busy server, while SQLException and Ma3ServerException propagate to the caller.
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats.sender;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataStatisticSession;
import com.velnenor.cs.ma.fc.localdb.LocalDbStatistic;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.ServletCommunicator;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.SendServiceClientStatisticsCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.exception.ServerBusyException;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.app.AppStatisticsSessionId;

import java.sql.SQLException;

class ServerStatisticsSender extends StatisticsSender {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public boolean sendStatistics(AppStatisticsSessionId appStatisticsSessionId) throws SQLException,
            Ma3ServerException {
        DataStatisticSession[] statisticSessions = LocalDbStatistic.getStatisticSessions();
        if (statisticSessions.length > 0) {
            String infoStr = getSessionInfoStr(statisticSessions);
            aLogger.debug("Will send " + infoStr + " to server.");
            SendServiceClientStatisticsCall call = new SendServiceClientStatisticsCall(statisticSessions);
            try {
                // handleResponse returns null for success and a non-null message otherwise.
                // Success is the only path that changes the local database.
                String result = call.handleResponse(ServletCommunicator.sendWithAuthentication(call));
                if (result == null) {
                    aLogger.debug("Success sending statistics, deleting from localdb");
                    // The ids of the last reported service sessions come from the call and are
                    // passed to synchronization along with the sent sessions.
                    long[] lastReportedSessionIds = call.getLastReportedServiceSessionIds();
                    LocalDbStatistic.synchronizeStatistics(
                            AppStatisticsSessionId.getIdOrDefault(appStatisticsSessionId), statisticSessions,
                            lastReportedSessionIds);
                    aLogger.info("Successfully sent statistics (" + infoStr + ").");
                    return true;
                } else {
                    // A negative answer is logged with the server's message; the sessions stay in
                    // the local database and false is returned.
                    aLogger.warn(CoreErrorCodes.EC_A3_11A,
                            "Failed to send statistics, negative server response: " + result);
                }
            } catch (ServerBusyException e) {
                aLogger.warn(CoreErrorCodes.EC_A3_11B,
                        "Failed to send statistics, server busy.", e);
            }
        } else {
            aLogger.debug("No statistic sessions to send.");
        }
        return false;
    }
}
