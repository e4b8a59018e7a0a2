package com.velnenor.cs.ma3.core.update.launch;

import java.io.File;
import java.io.IOException;

/**
 * Implementations receive the folder that holds the downloaded files, which for the executable
 * launcher also contains the updater program itself.
 */
public interface UpdateLauncher {

    /**
     * Launches the updater in a subclass specific manner. This may include saving the arguments for later usage, as the updaters may not be
     * launched when this function is called.
     *
     * @param newFilesFolder The folder where the newly downloaded files are located, prior to
     *            moving them to the install directory
     * @param quiet if the updater should run silently or display a progress dialog or text output.
     * @throws IOException if the updater could not be started.
     */
    void launchUpdater(File newFilesFolder, boolean quiet) throws IOException;
}
