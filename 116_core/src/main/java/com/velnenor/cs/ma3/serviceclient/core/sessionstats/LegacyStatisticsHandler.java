package com.velnenor.cs.ma3.serviceclient.core.sessionstats;

import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionStats;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.app.AppStatisticsSessionId;

/**
 * This interface declares methods related to services statistics handling.
 *
 */
public interface LegacyStatisticsHandler {

    /**
     * Adds the passed result as a current execution
     *
     * @param aUnitSessionStatistic The result to add
     */
    void addCurrentExecution( CollectedDeviceUnitSessionStats aUnitSessionStatistic );

    /**
     * Store all ongoing execution
     *
     * @return True if there were any ongoing stats
     */
    boolean storeOngoingExecutions();

    /**
     * Store the passed result
     *
     * @param aUnitSessionStatistic the stats to store
     */
    void storeStatistics( CollectedDeviceUnitSessionStats aUnitSessionStatistic );

    /**
     * initiate the process of sending stats to server, will schedule the process and return immediately
     */
    void sendStatisticsAsync();

    /**
     * Sends statistics to the server.
     * @return {@code true} if the sending is successful, otherwise {@code false}.
     */
    boolean sendStatistics();

    /**
     * Fake a result for all ongoing executions.
     *
     * @param aSendStatistics selects the result code set on the ongoing executions
     */
    void applicationClosing( boolean aSendStatistics );

    /**
     * Getter for Statistics Session Id
     *
     * @return the applications current statistics session id
     */
    AppStatisticsSessionId getApplicationStatisticsSessionId();

    /**
     * Will shutdown the executor used to send statistics asynchronously.
     * Waits until the executor is terminated or the timeout expires.
     *
     * @param aTimeoutMillis number of milliseconds to wait for termination
     */
    void closeStatsSendingExecutor( long aTimeoutMillis );

}
