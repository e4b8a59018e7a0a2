/*
 * Runs a background version check on a single-thread scheduler and, on the first check that finds
 * a new version, stops scheduling and starts the update with a progress monitor that reports
 * nowhere. The interval is read once in the constructor from the app-sync preferences.
 * startPeriodicCheck must then be called to schedule the task against the UpdateManager's
 * application updater.
 */
package com.velnenor.cs.ma3.core.update;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.NullProgressMonitor;
import com.velnenor.cs.ma3.core.update.internal.UpdateErrorCodes;
import com.velnenor.cs.ma3.core.update.launch.ApplicationRestarter;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Checks for application updates periodically.
 *
 */
public class PeriodicApplicationUpdateChecker {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final long aVersionCheckInterval;
    private final ScheduledExecutorService aExecutorService;
    private final ApplicationRestarter aApplicationRestarter;

    /**
     * Constructor that creates an instance of PeriodicApplicationUpdateChecker.
     *
     * @param aApplicationRestarter an application restarter that is used if an update should be applied.
     */
    public PeriodicApplicationUpdateChecker(ApplicationRestarter aApplicationRestarter) {
        AppSyncPreferences apr = new AppSyncPreferences();
        long minutes = apr.getPeriodicVersionCheckInterval();
        // The preference is in minutes and is held here in seconds, e.g. 15 minutes becomes 900; a
        // zero or negative result makes scheduleWithFixedDelay throw IllegalArgumentException.
        aVersionCheckInterval = TimeUnit.SECONDS.convert(minutes, TimeUnit.MINUTES);

        this.aApplicationRestarter = aApplicationRestarter;
        aExecutorService= Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Starts the periodic check for application updates. The interval between each application
     * update check is configurable through a change of the value of
     * {@link com.velnenor.cs.ma3.core.update.internal.UpdateProperties#VERSION_CHECK_INTERVAL}
     */
    public void startPeriodicCheck() {
        aLogger.debug("Scheduling version verification every "
                + TimeUnit.MINUTES.convert(aVersionCheckInterval, TimeUnit.SECONDS) + " minutes.");

        UpdateManager um = UpdateManager.getInstance();
        ApplicationUpdater applicationUpdate = um.getApplicationUpdater();

        // The first check waits one full interval, and each later one starts that long after the
        // previous check ends, so a slow network call never causes overlapping runs.
        aExecutorService.scheduleWithFixedDelay(createNewVerifier(applicationUpdate), aVersionCheckInterval,
                aVersionCheckInterval, TimeUnit.SECONDS);
    }

    Runnable createNewVerifier(final ApplicationUpdater aApplicationUpdate) {
        Runnable versionVerifier = new Runnable() {
            @Override
            public void run() {
                if (aApplicationUpdate.checkForNewVersion()) {
                    aLogger.debug("New application version detected.");
                    // Shutting down before updating cancels later scheduled checks, so after one
                    // detection this checker never checks again, even if the update then fails.
                    aExecutorService.shutdown();
                    try {
                        aApplicationUpdate.update(aApplicationRestarter,
                                new NullProgressMonitor());
                    } catch (IOException ioe) {
                        aLogger.warn(UpdateErrorCodes.EC_B3_009,
                                "Periodic application update failed: " + ioe.getMessage(), ioe);
                    }
                }
            }
        };
        return versionVerifier;
    }
}
