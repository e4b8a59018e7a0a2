package com.velnenor.cs.ma3.updateservice.update;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.core.update.launch.ApplicationRestarter;

/**
 * Restarter of an application. This restarter will NOT perform the necessary
 * launch of the new application.
 */
public class UpdateServiceRestarter implements ApplicationRestarter {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private boolean aRestartNeeded = false;

    /**
     * Intentionally empty; nothing is prepared before the update launch.
     */
    @Override
    public void aboutToLaunchUpdate() {
    }

    /**
     * Called when the system is about to shut down the application to call
     * launch the updated application. Prepares the application for restart.
     */
    @Override
    public void shutdownForRestart() {
        aLogger.info("Restart needed");
        // Only this call sets the flag, and nothing in this class clears it, so once set it stays
        // true for the life of this instance.
        aRestartNeeded = true;
    }

    /**
     * Returns false until shutdownForRestart has been called.
     */
    public boolean getRestartNeeded() {
        return aRestartNeeded;
    }
}
