/*
 * Base type for the two ways of sending statistics. Each subclass implements sendStatistics,
 * returning true only when sessions were sent and synchronized, and both share getSessionInfoStr
 * for their log messages.
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats.sender;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataStatisticSession;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.app.AppStatisticsSessionId;

import java.sql.SQLException;

public abstract class StatisticsSender {

    public abstract boolean sendStatistics(AppStatisticsSessionId appStatisticsSessionId) throws SQLException,
            Ma3ServerException;

    /**
     * Counts application sessions and the executions inside them. For example, two sessions with 3
     * and 1 executions give "Application sessions: 2, Device unit sessions: 4".
     */
    String getSessionInfoStr(DataStatisticSession[] statisticSessions) {
        StringBuilder infoBuilder = new StringBuilder("Application sessions: ");
        infoBuilder.append(statisticSessions.length);
        infoBuilder.append(", Device unit sessions: ");
        int deviceUnitSessions = 0;
        for (DataStatisticSession session : statisticSessions) {
            deviceUnitSessions += session.aSessionExcecutions.length;
        }
        infoBuilder.append(deviceUnitSessions);
        return infoBuilder.toString();
    }
}
