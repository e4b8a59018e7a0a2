package swup.ma.client.updateapplicationhandler.launch;

/**
 * @ingroup instPack
 *
 * @section intro What this file contains:
 *
 * This is a class for getting the configuration parameters for starting an update and restarting the application
 */

public class UpdateLaunchConfig {

    /**
     * Passed to the updater as the -quiet flag.
     */
    private final boolean aQuietRestart;
    private final String aExecutableName;
    private final String aExecutableRootPath;

    /**
     * Values are stored as given; null is not checked here.
     */
    public UpdateLaunchConfig(String executableRootPath, String executableName, boolean isQuiet) {
        this.aExecutableName = executableName;
        this.aExecutableRootPath = executableRootPath;
        this.aQuietRestart = isQuiet;
    }

    public boolean isQuiet() {
        return aQuietRestart;
    }

    public String getExecutableName() {
        return aExecutableName;
    }

    public String getExecutableRootPath() {
        return aExecutableRootPath;
    }
}
