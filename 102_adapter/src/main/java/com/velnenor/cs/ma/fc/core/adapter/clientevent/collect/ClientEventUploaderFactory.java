package com.velnenor.cs.ma.fc.core.adapter.clientevent.collect;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.localdb.LocalDbStatistic;
import com.velnenor.cs.ma3.serviceclient.core.communication.NGPreferences;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.app.AppStatisticsSessionId;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.sql.SQLException;

/**
 * Uploader factory to determine which type of uploader that is needed.
 */
public class ClientEventUploaderFactory {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Creates client event uploader based on feedback state.
     *
     * @param collector
     *            The collector from which to collect the events.
     * @param appStatisticsSessionId
     *            The current app session id.
     * @return Uploader.
     */
    public static ClientEventUploader createUploader(final ClientEventCollector collector,
            final AppStatisticsSessionId appStatisticsSessionId) {
        SessionProperties sp = SessionProperties.getInstance();
        PreferenceStorage prefs = PreferenceStorageProvider.getStorageService();
        // With feedback enabled, events go through the asynchronous feedback channel; otherwise
        // they are sent synchronously and the server response is checked.
        if (prefs.getBooleanValue(NGPreferences.FEEDBACK_ENABLED)) {
            return new ClientEventAsyncUploader(sp.getNGSessionId(), collector);
        } else {
            // The int session id is widened to long for the server uploader, so -1 is passed on
            // unchanged.
            int serverSessionId = getServerSessionId(appStatisticsSessionId);
            return new ClientEventServerUploader(serverSessionId, collector);
        }
    }

    /**
     * Looks up the server session id of an {@link AppStatisticsSessionId} in the local DB.
     *
     * @param appStatisticsSessionId
     *            The app session to get the server session id from.
     * @return the server session id, or -1 if none was found.
     */
    private static int getServerSessionId(final AppStatisticsSessionId appStatisticsSessionId) {
        // Stays -1 when the lookup throws; the later check then also logs the warning for that
        // case.
        int serverSessionId = -1;
        try {
            serverSessionId =
                    LocalDbStatistic.getStatisticsServerSessionId(
                            AppStatisticsSessionId.getIdOrDefault(appStatisticsSessionId));
        } catch (SQLException e) {
            aLogger.error(CoreAdapterErrorCodes.EC_B5_057,
                            "Failed to get server session id from local DB: " + e.getMessage(), e);
        }

        // -1 is still returned and used rather than stopping the upload, so events may be sent
        // with no valid session.
        if (serverSessionId == -1) {
            aLogger.warn(CoreAdapterErrorCodes.EC_B5_056,
                    "No server session id found in local DB, using -1.");
        }

        return serverSessionId;
    }

    /**
     * Hidden constructor.
     */
    private ClientEventUploaderFactory() {

    }

}
