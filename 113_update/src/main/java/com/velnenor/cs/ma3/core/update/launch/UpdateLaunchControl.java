package com.velnenor.cs.ma3.core.update.launch;

import java.io.File;
import java.io.IOException;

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
     *
     * @throws IOException if the updater could not be started; the application is then not shut
     *             down.
     */
    public void launchUpdaterAndShutdown() throws IOException {
        File downloadPath = new File(aDownloadPath);
        UpdateLauncher updateLauncher = null;

        updateLauncher = new UpdateExecutableLauncher(aConfig.getExecutableLauncher());
        // A launch failure throws here, so shutdownForRestart() below runs only when the updater
        // was started.
        updateLauncher.launchUpdater(downloadPath, aConfig.isQuiet());

        // Shutting down the application is the last action taken
        aApplicationRestarter.shutdownForRestart();
    }
}
