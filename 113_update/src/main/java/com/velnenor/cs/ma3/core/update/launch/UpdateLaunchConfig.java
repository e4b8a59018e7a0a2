package com.velnenor.cs.ma3.core.update.launch;

/**
 * An immutable configuration object for providing the updater with needed arguments or information.
 */
public class UpdateLaunchConfig {

    private final String aExecutableLauncher;
    private final boolean aQuietRestart;

    /**
     * @param executableLauncher name of the executable during the final step in the update chain.
     *
     * @param quietRestart Whether or not quiet-restart should be used for restarting the application.
     */
    public UpdateLaunchConfig(String executableLauncher, boolean quietRestart) {
        // No null check is done; the name is later passed unchanged as the "-execute" argument to
        // the updater.
        this.aExecutableLauncher = executableLauncher;
        this.aQuietRestart = quietRestart;
    }

    public boolean isQuiet() {
        return aQuietRestart;
    }

    /**
     * @return the executable launcher name held by this configuration
     */
    public String getExecutableLauncher() {
        return aExecutableLauncher;
    }

    /**
     * Returns the same value as getExecutableLauncher().
     */
    public String getExecutableName() {
        return aExecutableLauncher;
    }
}
