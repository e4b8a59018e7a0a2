package swup.ma.client.updateapplicationhandler.launch;

import java.io.File;

/**
 * Starts the external updater from an installation package folder.
 */
public interface UpdateLauncher {


    /**
     * Launches the external Update process.
     *
     * @param instPackFolder
     * @param quietMode
     */
    void launchUpdater(File instPackFolder, boolean quietMode);

}
