package com.velnenor.cs.ma3.serviceclient.core.sessionstats;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.cleanup.CleaningException;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataStatisticExecution;
import com.velnenor.cs.ess.tracking.TrackingFacade;
import com.velnenor.cs.ma.fc.device.preferences.DevicePreferences;
import com.velnenor.cs.ma.fc.localdb.LocalDbController;
import com.velnenor.cs.ma.fc.localdb.LocalDbStatistic;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionStats;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.app.AppStatisticsSessionId;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.att.ATTServiceLog;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.devicesessionlog.DeviceSessionLog;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.logfile.ServiceStatisticsLog;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.sender.StatisticsSender;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.sender.StatisticsSenderFactory;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.network.server.ServerConnectionManager;
import com.velnenor.cs.network.server.ServerConnectionManagerFactory;
import com.velnenor.cs.network.server.ServerConnectionStatusEvent;
import com.velnenor.cs.network.server.ServerConnectionStatusListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.cs.service.log.DefaultStatisticsLogSigner;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for keeping a list of running service executions. Finished executions are stored
 * in the local database and written to the session and service log files; stored statistics are sent to the
 * server when a server connection is available.
 *
 */
class StatisticsManager implements ServerConnectionStatusListener, LegacyStatisticsHandler {
    /**
     * The logger used
     */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Store all ongoing (executing) service methods
     */
    private final List<CollectedDeviceUnitSessionStats> aCurrentDevUnitStats;

    /**
     * Used to write information to ATT service log if enabled.
     */
    private final ATTServiceLog aATTServiceLog;

    /**
     * Used to write information to device session log if disabled.
     */
    private final DeviceSessionLog aDeviceSessionLog;

    /**
     * Used to write information to service log.
     */
    private final ServiceStatisticsLog aServiceStatsLog;

    /**
     * A single thread that can be used to send statistics asynchronously.
     */
    private final ExecutorService aStatsSendingExecutor;

    /**
     * This is the current statistics session id
     */
    private AppStatisticsSessionId aAppStatsSessionId = null;

    /**
     * Default constructor
     */
    StatisticsManager() {
        // A Vector so that single calls are synchronized, though iteration and the get/remove loop
        // still rely on the methods being synchronized on this manager.
        aCurrentDevUnitStats = new Vector<CollectedDeviceUnitSessionStats>();
        aATTServiceLog = new ATTServiceLog();
        aDeviceSessionLog = new DeviceSessionLog();
        aServiceStatsLog = new ServiceStatisticsLog();
        // One worker thread means asynchronous sends run one after another in submission order.
        aStatsSendingExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable aRunnable) {
                final Thread result = new Thread(aRunnable, "Session Stats Reporter");
                // The thread is kept non-daemon so a pending send can finish even if only it
                // remains; closeStatsSendingExecutor must be called or it can keep the JVM alive.
                if (result.isDaemon()) {
                    result.setDaemon(false);
                }
                return result;
            }
        });
    }

    /**
     * Remove old log data from service statistics log.
     *
     * @throws IOException if access to file fails
     * @throws CleaningException if log cleaning fails
     */
    void cleanServiceStatisticsLog() throws IOException, CleaningException {
        aServiceStatsLog.cleanLog();
    }

    /**
     * Add a started statistic execution.
     *
     * @param aUnitSession The current session that is added
     */
    @Override
    public synchronized void addCurrentExecution(final CollectedDeviceUnitSessionStats aUnitSession) {
        aCurrentDevUnitStats.add(aUnitSession);
        aLogger.debug("Added current execution: " + aUnitSession);
    }

    /**
     * Remove a statistics from the list of not finished statistics
     *
     * @param aUnitSession to be removed
     * @return true if there was such a result registered
     */
    private synchronized boolean removeOngoingExecution(final CollectedDeviceUnitSessionStats aUnitSession) {
        return aCurrentDevUnitStats.remove(aUnitSession);
    }

    /**
     * Store all ongoing execution statistics making sure that the session id is consistent
     *
     * @return true if there were any stored ongoing executions
     */
    @Override
    public synchronized boolean storeOngoingExecutions() {
        // Without a started local DB nothing is stored and the ongoing list is left as it is.
        if (!LocalDbController.isDbStarted()) {
            aLogger.debug("No local DB available, ignoring statistics");
            return false;
        }

        boolean retVal = false;

        if (!aCurrentDevUnitStats.isEmpty()) {
            retVal = true;
            // fake results like in applicationClosing but don't finish list and don't send data
            try {
                // storeStatistics removes the element from the list, so taking index 0 each time
                // drains it; if it ever failed to remove, this loop would not end.
                while (!aCurrentDevUnitStats.isEmpty()) {
                    final CollectedDeviceUnitSessionStats stats = aCurrentDevUnitStats.get(0);
                    // result code 4: cancelled
                    stats.setResult(4);
                    // Any error while storing ends the loop silently, leaving the remaining
                    // executions in the list, and the method still returns true.
                    storeStatistics(stats);
                }
            } catch (Throwable error) {
            }
        }
        return retVal;
    }


    /**
     * Store statistics
     */
    @Override
    public void storeStatistics(final CollectedDeviceUnitSessionStats aUnitSession) {
        // We only do writing to DB if it is initiated and needed ..
        if (!LocalDbController.isDbStarted()) {
            aLogger.debug("No local DB available, ignoring statistics");
            return;
        }
        // Removing first makes a second store of the same stats a no-op, so each execution is
        // written to the DB and logs at most once.
        if (!removeOngoingExecution(aUnitSession)) {
            aLogger.debug("Ignoring store statistics call since already stored (" + aUnitSession + ").");
        }
        else {
            // The DB insert, the device session log and the service log are written in this order;
            // an exception in one skips the later ones even though the execution is already
            // removed from the ongoing list.
            storeStatisticsInLocalDB(aUnitSession);
            writeDeviceSessionlog(aUnitSession);
            aServiceStatsLog.writeToLogFile(aUnitSession, new DefaultStatisticsLogSigner());
        }
    }

    /* (non-Javadoc)
     * @see com.velnenor.cs.ma3.serviceclient.core.sessionstats.LegacyStatisticsHandler#sendStatisticsAsync()
     */
    @Override
    public void sendStatisticsAsync() {
        final Runnable sendTask = new Runnable() {
            @Override
            public void run() {
                final boolean sent = sendStatistics();
                aLogger.debug("Statistics sent: " + sent);
            }
        };
        aStatsSendingExecutor.execute(sendTask);
    }

    private void writeDeviceSessionlog(final CollectedDeviceUnitSessionStats aUnitSession) {
        final PreferenceStorage preferenceStorage = PreferenceStorageProvider.getStorageService();
        final Integer logFormatType = preferenceStorage.getIntegerValue(DevicePreferences.SESSION_LOG_FORMAT);
        // Switching on an Integer unboxes it, so a missing preference that returns null would
        // throw NullPointerException here.
        switch (logFormatType) {
          // format 1: AT&T device session log
          case 1:
              aLogger.debug("AT&T device session log format detected");
              aATTServiceLog.writeToLogFile(aUnitSession);
              break;
          default:
              aLogger.debug("Default device session log format detected");
              aDeviceSessionLog.writeLogFile(aUnitSession);
              break;
        }
    }

    /**
     * Store statistics session in the local database.
     *
     * @param aStats the Stats to be stored
     */
    private void storeStatisticsInLocalDB(final CollectedDeviceUnitSessionStats aStats) {
        aLogger.debug("Storing statistics: " + aStats);

        // Stats that were never initiated are not stored.
        if (!aStats.isInitiated()) {
            aLogger.debug("Ignoring stats:" + aStats.toString());
            return;
        }

        // Requires setAppStatisticsSessionId to have been called first, otherwise this throws
        // NullPointerException.
        int appStatsSessionId = aAppStatsSessionId.getId();

        final DataStatisticExecution execution = aStats.getBackingDataObject();

        // Tracking data is sent only when a TrackingFacade service is registered; its absence does
        // not stop the DB insert.
        final TrackingFacade trackingFacade = new OSGiServiceLookUpUtil(getClass()).getService(TrackingFacade.class);
        if (trackingFacade != null) {
            trackingFacade.sendTrackingData(aStats.getTracking());
        }

        // Insert the statistics!
        LocalDbStatistic.insertStatisticExecution(execution, appStatsSessionId);
    }

    /**
     * Sends the statistics of the current statistics session to the server,
     * provided that the server is available.
     *
     * @return true if the statistics were sent successfully
     */
    @Override
    public synchronized boolean sendStatistics() {

        // We first check that the server connection is available before proceeding.
        final ServerConnectionManager connectionMgr = ServerConnectionManagerFactory.getInstance()
                .getServerConnectionManager();
        boolean statsSendSuccess = false;
        // The argument true is passed through to the connection manager unchanged; when the server
        // is not available nothing is read and false is returned.
        if (connectionMgr.serverAvailable(true)) {

            StatisticsSender statsSender = StatisticsSenderFactory.getStatisticsSender();

            try {
                final SessionProperties sessionProperties = SessionProperties.getInstance();
                // The NG session id is attached to the stored session before sending so it goes
                // out with the statistics.
                if (sessionProperties.isNGSessionSet()) {
                    final String ngSessionId = sessionProperties.getNGSessionId();
                    LocalDbStatistic.setNGSessionId(aAppStatsSessionId.getId(), ngSessionId);
                }
                statsSendSuccess = statsSender.sendStatistics(aAppStatsSessionId);
            } catch (SQLException ex) {
                aLogger.error(CoreErrorCodes.EC_A3_128, "Failed to read statistics from local database.", ex);
            } catch (Ma3ServerException ex) {
                aLogger.error(CoreErrorCodes.EC_A3_129, "Failed to send statistics to server.", ex);
            }
        }
        else {
            aLogger.info("Unable to find server connection. Will not send statistics!");
        }
        return statsSendSuccess;
    }

    /**
     * Runs synchronously on the thread that delivers the event and blocks on this manager's lock
     * while another send or store holds it.
     */
    @Override
    public void onlineStatusChanged(final ServerConnectionStatusEvent aEvent) {
        if (aEvent.hasServerConnection()) {
            aLogger.debug("Server available - will check for statistics to send.");
            sendStatistics();
        }
    }

    /**
     * Fake a result if this thread is to be shut down.
     */
    @Override
    public synchronized void applicationClosing( final boolean aSendStatistics) {
        // Code 4 marks closing with sending, 8 without; the stats are only given a result here and
        // stay in the list until stored.
        int failCode;
        if( aSendStatistics ) {
            // This code is applied for application closing
            failCode = 4;
            }
        else {
            failCode = 8;
            }

        for (CollectedDeviceUnitSessionStats stats : aCurrentDevUnitStats) {
            stats.setResult(failCode);
        }
    }

    /**
     * Will shutdown the executor used to send statistics asynchronously.
     * Waits until the executor is terminated or the timeout expires.
     *
     * @param aTimeoutMillis number of milliseconds to wait for termination
     */
    @Override
    public void closeStatsSendingExecutor(final long aTimeoutMillis) {
        // shutdown session stats reporter
        if (aStatsSendingExecutor != null && !aStatsSendingExecutor.isShutdown()) {
            aStatsSendingExecutor.shutdown();
            try {
                // After the timeout the executor is left shut down but possibly still running a
                // send; the debug message below is logged either way.
                if (!aStatsSendingExecutor.awaitTermination(aTimeoutMillis, TimeUnit.MILLISECONDS)) {
                    final String msg =
                            "Session Stats Reporter was not shutdown properly. Timeout used: " + aTimeoutMillis;
                    aLogger.warn(CoreErrorCodes.EC_A3_002, msg);
                }
            } catch (InterruptedException ex) {
                final String msg = "Session Stats Reporter was interrupted while awaiting termination.";
                aLogger.warn(CoreErrorCodes.EC_A3_0F9, msg);
            }
        }
        aLogger.debug("Session Stats Reporter successfully shutdown.");
    }

    void setAppStatisticsSessionId(final AppStatisticsSessionId aAppStatsSessionId) {
        this.aAppStatsSessionId = aAppStatsSessionId;
    }

    @Override
    public AppStatisticsSessionId getApplicationStatisticsSessionId() {
        return aAppStatsSessionId;
    }
}
