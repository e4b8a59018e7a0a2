/*
 * Sends locally stored statistic sessions through the feedback communicator and removes them from
 * the local database once the request call returns. StatisticsSenderFactory picks this variant
 * when feedback is enabled.
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats.sender;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.SendStatisticsRequest;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataStatisticSession;
import com.velnenor.cs.ma.fc.localdb.LocalDbStatistic;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.NGFeedbackCommunicator;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.app.AppStatisticsSessionId;

import java.sql.SQLException;

class AsyncStatisticsSender extends StatisticsSender {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public boolean sendStatistics(AppStatisticsSessionId appSessionId) throws SQLException, Ma3ServerException {
        DataStatisticSession[] statisticSessions = LocalDbStatistic.getStatisticSessions();
        String infoStr = getSessionInfoStr(statisticSessions);
        // An empty result from the local database only logs and returns false, with no request
        // sent.
        if (statisticSessions != null && statisticSessions.length > 0) {
            aLogger.debug("Will send " + infoStr + " to server asynchronously.");
            SendStatisticsRequest request = new SendStatisticsRequest(statisticSessions);
            NGFeedbackCommunicator.sendRequest(request);
            aLogger.debug("Success sending statistics, deleting from localdb");
            // Passes null as the last reported ids, unlike ServerStatisticsSender. An exception
            // from sendRequest propagates before this step, leaving the sessions in the local
            // database.
            LocalDbStatistic.synchronizeStatistics(AppStatisticsSessionId.getIdOrDefault(appSessionId),
                    statisticSessions, null);
            aLogger.info("Successfully sent statistics asynchronously (" + infoStr + ").");
            // True means the sessions were handed to the communicator and synchronized; false
            // means there was nothing to send.
            return true;
        } else {
            aLogger.debug("No statistic sessions to send.");
        }
        return false;
    }
}
