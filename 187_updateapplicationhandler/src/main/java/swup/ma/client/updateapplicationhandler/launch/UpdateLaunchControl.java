/*
 * Hands control to the updater in a fixed order. It tells the execution controller that an update
 * is about to launch, starts the external updater with the configured name, root path and quiet
 * flag, and then asks the controller to shut down.
 */
package swup.ma.client.updateapplicationhandler.launch;

import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationExecutionController;

import java.io.File;

/**
 * @ingroup instPack
 *
 * @section intro What this file contains:
 *
 * This is a class for controlling the restart of the application
 */

public class UpdateLaunchControl {

    private final UpdateLaunchConfig aConfig;
    private final String aDownloadPath;
    private final ApplicationExecutionController aApplicationRestarter;

    public UpdateLaunchControl(UpdateLaunchConfig config, String downloadPath,
            ApplicationExecutionController applicationRestarter) {
        this.aConfig = config;
        this.aDownloadPath = downloadPath;
        this.aApplicationRestarter = applicationRestarter;
    }

    public void launchUpdaterAndShutdown() {
        File downloadPath = new File(aDownloadPath);
        UpdateExecutableLauncher executableLauncher = new UpdateExecutableLauncher(aConfig.getExecutableRootPath(),
                aConfig.getExecutableName());

        // Shutdown follows even if the launch failed, because launchUpdater logs its errors
        // instead of throwing them.
        aApplicationRestarter.aboutToLaunchUpdate();
        executableLauncher.launchUpdater(downloadPath, aConfig.isQuiet());
        aApplicationRestarter.shutdown();
    }
}
