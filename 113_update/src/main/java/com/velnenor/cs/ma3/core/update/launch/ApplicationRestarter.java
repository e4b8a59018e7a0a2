package com.velnenor.cs.ma3.core.update.launch;

/**
 * An interface for communicating with the current application, so that it updates its state or is able to correctly close in order to enable
 * an update.
 */
public interface ApplicationRestarter {
    /**
     * Will be called when the update is about to start.
     */
    void aboutToLaunchUpdate();

    /**
     * Will be called to correctly shutdown the application, and allow for the update to take over.
     */
    void shutdownForRestart();
}
