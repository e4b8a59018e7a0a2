package com.velnenor.cs.ma3.serviceclient.core.sessionstats;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma3.serviceclient.core.configuration.ClientInfo;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreMessages;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.app.AppStatisticsSessionId;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.app.AppStatisticsSessionIdFactory;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.network.server.ServerConnectionManager;
import com.velnenor.cs.network.server.ServerConnectionManagerFactory;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.sql.SQLException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Initializes and provide access to legacy statistics manager
 *
 */
public class LegacyStatisticsHandlerFactory {
    /**
     * The logger used to log to the log file
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static StatisticsManager aLegacyStatsManager;

    private LegacyStatisticsHandlerFactory() {
    }

    /**
     * Setup the statistics handler in order to send data to the server or store it locally on the device in the event
     * of network failure..
     *
     * @param aClientInfo This is the information which is needed in order to identify the app.
     * @return the StatisticsManager (aka LegacyStatisticsHandler) instance
     * @throws EmmaException if the statistics session could not be initialized.
     */
    public static LegacyStatisticsHandler setupLegacyStatisticsHandler(final ClientInfo aClientInfo)
            throws EmmaException {

        // The manager is created and registered as an OSGi service only once per class loader;
        // later calls reuse it but still clean the log, create a new session id and send again.
        if (aLegacyStatsManager == null) {
            aLogger.debug("Creating new LegacyStatisticsHandler");
            aLegacyStatsManager = new StatisticsManager();
            OSGiServiceLookUp serviceLookUp = new OSGiServiceLookUpUtil(LegacyStatisticsHandlerFactory.class);
            serviceLookUp.registerService(aLegacyStatsManager, LegacyStatisticsHandler.class);
        }
        else {
            aLogger.debug("Reusing existing LegacyStatisticsHandler");
        }
        try {
            // A failure to clean the service statistics log is only logged so that it never blocks
            // statistics setup.
            aLegacyStatsManager.cleanServiceStatisticsLog();
        } catch (Exception ex) {
            final String message = "Failed to clean service statistics log: " + ex.getMessage();
            aLogger.error(CoreErrorCodes.EC_A3_120, message, ex);
        }
        final SessionProperties sessionProperties = SessionProperties.getInstance();
        try {
            final AppStatisticsSessionId appStatsSessionId =
                AppStatisticsSessionIdFactory.createAppStatsSessionId(aClientInfo,
                    sessionProperties);
            // The session id must be set before sending, since sendStatistics and storing both
            // read it.
            aLegacyStatsManager.setAppStatisticsSessionId(appStatsSessionId);
            aLegacyStatsManager.sendStatistics();

            ServerConnectionManager connectionMgr = ServerConnectionManagerFactory.getInstance()
                    .getServerConnectionManager();
            // A listener is added on every call, so calling setup more than once registers the
            // same manager more than once and each connection event triggers repeated sends.
            connectionMgr.addStatusListener(aLegacyStatsManager);
        } catch (SQLException ex) {
            // Failed to init statistics.
            final String ERR_MSG = "Could not init statistics..";
            // Only SQLException aborts setup; the manager stays created and registered even though
            // this call throws.
            aLogger.error(CoreErrorCodes.EC_A3_11C, ERR_MSG, ex);
            IStatus status =
                    new Status(IStatus.ERROR, "com.velnenor.cs_ma3_client_sc", ERR_MSG, ex);
            throw new EmmaException(status, CoreMessages.ERROR_APP_METHOD_INITSTATISTIC_INIT);
        }

        return aLegacyStatsManager;
    }

}
