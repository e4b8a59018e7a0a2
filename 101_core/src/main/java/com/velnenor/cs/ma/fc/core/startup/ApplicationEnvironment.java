package com.velnenor.cs.ma.fc.core.startup;

/**
 * The {@link ApplicationEnvironment} encapsulates interaction with the runtime environment, that
 * is, the place where the application is installed.
 * This is needed because the exact environment for an application will depend on the operating
 * system and the way the application is distributed.
 */
public interface ApplicationEnvironment {

    /**
     * Get the path of the application's local data directory.
     * A valid path will be returned even if the actual directory has not been created.
     *
     * @return The path to the directory, or null if unable to resolve the path.
     */
    String getApplicationDataPath();

    /**
     * Check if the SWUP drivers used by the application are up to date.
     * If no check is available on the current environment this method will always return true.
     *
     * @return True if the SWUP drivers are up to date, false otherwise.
     */
    boolean isSwupDriversUpToDate();
}
