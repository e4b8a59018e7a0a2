package com.velnenor.swup.ma.client.bundle.update.jobs;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.ma.client.bundle.update.impl.BundleDownloader;
import com.velnenor.swup.ma.client.bundle.update.impl.BundleUpdateManager;
import com.velnenor.swup.ma.client.bundle.update.impl.BundleUpdatePlanner;
import com.velnenor.swup.ma.client.bundle.update.impl.NameFilter;
import com.velnenor.swup.ma.client.bundle.update.impl.VersionFilter;
import com.velnenor.swup.ma.client.bundle.update.internal.BundleUpdateErrorCodes;
import com.velnenor.swup.ma.client.bundle.update.update.UpdatePlan;
import com.velnenor.swup.ma.client.bundle.update.update.UpdatePlanExecutionResult;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job responsible to handle the Planed Updates.
 * If the plan fails and not update is succesful, the job reschedules with delay of TIMEOUT.
 *
 */
public class UpdateJob extends Job {

	private BundleUpdatePlanner aUpdater;
	private static LoggerInterface aLogger = LoggingHandler.createLogger();
	private BundleUpdateManager aManager;
	private BundleDownloader aDownloader;
	private int aRetries;
	private UpdatePlanExecutionResult aResult;
	private static final int TIMEOUT = 3000;
	private static final int RETRIES = 3;

	/**
	 * Creates the UpdateJob.
	 *
	 * @param manager manager of the bundles.
	 * @param planner to do the planning and execution.
	 * @param downloader to get all updated bundles.
	 *
	 */
	public UpdateJob(BundleUpdateManager manager, BundleUpdatePlanner planner,
			BundleDownloader downloader) {
		super("BundleUpdateJob");
		// A system job, which the Eclipse Jobs framework keeps out of the normal progress display.
		setSystem(true);
		aUpdater = planner;
		aManager = manager;
		aDownloader = downloader;
		aResult = new UpdatePlanExecutionResult();
	}

	@Override
	protected IStatus run(IProgressMonitor arg0) {
		// The plan is rebuilt from the currently listed bundles on every run, so a rescheduled run
		// works from the state left by the previous attempt.
		UpdatePlan plan = calculateBasicUP();
		aResult = aUpdater.execute(plan, aDownloader, aManager);

		// aResult is replaced on each run, so getPlanExecutionResult() reflects only the latest
		// attempt.
		if (!aResult.updateSuccessful()) {
			// Check retries
			if (aRetries >= RETRIES) {
				aLogger.warn(BundleUpdateErrorCodes.EC_D8_001, "Update not completed even after 3 retries");
				return Status.CANCEL_STATUS;
			}

			// Failed try a new try
			aRetries++;

			// reschedule job after timeout
			this.schedule(TIMEOUT);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Makes the default filtering
	 *
	 * @return Filtered UpdatePlan
	 */
	private UpdatePlan calculateBasicUP() {
		// Setup filters
		NameFilter nameFilter = new NameFilter();
		VersionFilter versionFilter = new VersionFilter();

		// create and calculate plan
		return aUpdater.createPlan(aManager, aManager.listBundles(), nameFilter, versionFilter);
	}

	/**
	 * @return the generated Result from the action.
	 */
	public UpdatePlanExecutionResult getPlanExecutionResult() {
		return aResult;
	}

}
