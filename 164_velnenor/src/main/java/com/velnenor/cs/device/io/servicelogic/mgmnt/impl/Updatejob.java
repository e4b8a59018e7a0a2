/*
 * Runs one update pass for service logic bundles as an Eclipse job. Each run builds a plan from
 * the bundles the manager currently lists, filtered by name and version. The updater then executes
 * that plan with the downloader, and the outcome is kept for callers. A failed run reschedules the
 * job after a delay until the retry limit is reached.
 */
package com.velnenor.cs.device.io.servicelogic.mgmnt.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.servicelogic.mgmnt.internal.ServiceLogicErrorCodes;
import com.velnenor.cs.device.io.servicelogic.mgmnt.update.UpdatePlan;
import com.velnenor.cs.device.io.servicelogic.mgmnt.update.UpdatePlanExecutionResult;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Class sets up an update job for Service Logic bundles
 *
 */
public class Updatejob extends Job {

    private ServiceLogicUpdater aUpdater;
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private ServiceLogicManager aManager;
    private ServiceLogicDownloader aDownloader;
    /**
     * Counts reschedules after failed runs; it starts at zero and is compared with RETRIES in run.
     */
    private int aRetries;
    private UpdatePlanExecutionResult aResult;

    // Time until retry in ms
    private static final int TIMEOUT = 3000;
    // Number of retries
    private static final int RETRIES = 3;

    private final PreferenceStorage aPreferenceStorage;

    /**
     * Default Constructor
     * @param manager ServiceLogicmanager
     * @param updater ServiceLogicUpdater
     * @param downloader ServiceLogicDownloader
     */
    public Updatejob(ServiceLogicManager manager, ServiceLogicUpdater updater, ServiceLogicDownloader downloader) {
        super("BundleUpdateJob");
        aUpdater = updater;
        aManager = manager;
        aDownloader = downloader;
        aPreferenceStorage = PreferenceStorageProvider.getStorageService();
        // Gives getPlanExecutionResult a non-null value before the first run finishes.
        aResult = new UpdatePlanExecutionResult();
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {

        UpdatePlan plan = calculateBasicUP();
        aResult = aUpdater.execute(plan, aDownloader, aManager);
        // With retries left, a failed run schedules itself again after TIMEOUT ms and still
        // returns OK. Example: runs one to three fail and raise aRetries to 3, so a fourth failure
        // returns CANCEL.
        if(!aResult.updateSuccessful()) {
            if(aRetries >= RETRIES) {
                aLogger.warn(ServiceLogicErrorCodes.EC_D8_001, "Update not completed although the three retries");
                return Status.CANCEL_STATUS;
            }
            ++aRetries;
            schedule(TIMEOUT);
        }
        return Status.OK_STATUS;
    }

    private UpdatePlan calculateBasicUP() {
        NameFilter nameFilter = new NameFilter();
        VersionFilter versionFilter = new VersionFilter();
        // The plan is recalculated on every run against the bundles installed at that moment, so a
        // retry sees what the previous run left behind.
        return aUpdater.createPlan(aManager, aManager.listServiceLogicBundles(), nameFilter, versionFilter);
    }

    /**
     * Method returns result of the transfered updatePlan
     *
     * @return Result of an updatePlan
     */
    public UpdatePlanExecutionResult getPlanExecutionResult() {
        return aResult;
    }

}
