/*
 * Registers a new statistics session in the local statistics database and wraps the int key that
 * the insert returns in an AppStatisticsSessionId. It combines client details from ClientInfo,
 * user, client id and attributes from SessionProperties, and the JVM's os.name, sun.os.patch.level
 * and java.version system properties.
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats.app;

import com.velnenor.cs.ma.fc.localdb.LocalDbStatistic;
import com.velnenor.cs.ma3.serviceclient.core.configuration.ClientInfo;
import com.velnenor.cs.ma3.serviceclient.core.configuration.ClientVersion;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;

import java.sql.SQLException;
import java.util.Map;

/**
 * Factory class responsible to create a new {@link AppStatisticsSessionId}.
 *
 */
public class AppStatisticsSessionIdFactory {
    /**
     * Creates a new {@code AppStatisticsSessionId} by inserting info to the database.
     *
     * @throws SQLException if unable to write to the database.
     */
    public static AppStatisticsSessionId createAppStatsSessionId(final ClientInfo clientInfo, final
            SessionProperties sessionProperties) throws SQLException {
        final ClientVersion clientVersion = clientInfo.getVersion();
        // Used when ClientInfo has no ClientVersion, so the insert always gets a version string.
        String clientVersionString = "<unknown>";

        if (clientVersion != null) {
            clientVersionString = clientVersion.getVersion();
        }

        final String sessionId = sessionProperties.getClientId();
        final Map<String, String> sessionAttributes = sessionProperties.getSessionAttributes();

        // Add java version
        sessionAttributes.put("java.version", System.getProperty("java.version"));

        // The database returns the key for the new row; if the insert throws SQLException, it
        // propagates and no id object is created.
        final int id = LocalDbStatistic.insertStatisticSession(
                System.getProperty("os.name"),
                System.getProperty("sun.os.patch.level"),
                sessionProperties.getUserId(),
                clientInfo.getClientTag(),
                clientInfo.getClientApplicationId(),
                sessionId,
                clientVersionString,
                sessionAttributes);

        // The constructor is package-private, so code outside this package gets ids only through
        // this factory.
        return new AppStatisticsSessionId(id);
    }
}
