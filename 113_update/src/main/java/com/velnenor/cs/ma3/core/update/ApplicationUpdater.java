package com.velnenor.cs.ma3.core.update;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma3.core.update.launch.ApplicationRestarter;

import java.io.IOException;

/**
 * <p>
 * The ApplicationUpdater interface provides control over the update process.
 * It must be possible to check for new versions and to apply updates.
 * The update process can differ between platforms.
 * </p>
 *
 *
 */
public interface ApplicationUpdater {

    /**
     * Tells whether the ApplicationUpdater is currently busy updating the application.
     *
     * @return true if the ApplicationUpdater is busy, false otherwise.
     */
    public boolean isBusy();

    /**
     * Check for newer version.
     *
     * @return True if a new version of the application is available
     */
    public boolean checkForNewVersion();

    /**
     * Updates the application.
     *
     * @param aApplicationRestarter The restarter to instruct at the application shutdown
     * @param aProgressMonitor The monitor for feedback on progress
     * @return whether the update process has been initiated.
     * @throws IOException if update failed.
     */
    public boolean update(ApplicationRestarter aApplicationRestarter, ProgressMonitor aProgressMonitor)
            throws IOException;
}
