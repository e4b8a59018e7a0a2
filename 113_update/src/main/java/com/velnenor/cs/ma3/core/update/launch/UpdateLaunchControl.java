package com.velnenor.cs.ma3.core.update.launch;

import java.io.File;

/**
 * A class for controlling the launch execution at program-exit time.
 */
public class UpdateLaunchControl {

    private final ApplicationRestarter aApplicationRestarter;
    private final UpdateLaunchConfig aConfig;
    private final String aDownloadPath;

    /**
     * @param config
     * @param downloadPath
     * @param applicationRestarter for communicating with the current application regarding its state
     */
    public UpdateLaunchControl(UpdateLaunchConfig config, String downloadPath, ApplicationRestarter applicationRestarter) {
        aConfig = config;
        aDownloadPath = downloadPath;
        this.aApplicationRestarter = applicationRestarter;
    }

    /**
     * The order is fixed: the updater process is spawned first and the application is shut down
     * afterwards.
     */
    public void launchUpdaterAndShutdown() {
        File downloadPath = new File(aDownloadPath);
        UpdateLauncher updateLauncher = null;

        updateLauncher = new UpdateExecutableLauncher(aConfig.getExecutableLauncher());
        // Launch failures are logged inside the launcher, so shutdownForRestart() below still runs
        // when the updater could not be started.
        updateLauncher.launchUpdater(downloadPath, aConfig.isQuiet());

        // Shutting down the application is the last action taken
        aApplicationRestarter.shutdownForRestart();
    }
}
