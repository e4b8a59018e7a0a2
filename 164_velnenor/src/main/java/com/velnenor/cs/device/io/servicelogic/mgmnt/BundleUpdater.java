package com.velnenor.cs.device.io.servicelogic.mgmnt;

import org.eclipse.core.runtime.jobs.Job;

/**
 * A service that handles bundle updates by downloading updates from a remote location
 * and scheduling an install job on update.
 * Using {@link #update() } will download new packages from predefined download location in preference store
 * and schedule an job that will install new packages.
 */
public interface BundleUpdater {

    /**
     * Sync installed bundles with predefined bundle directory. One bundle per symbolic name will be installed.
     */
    void init();
    
    /**
     * Update all bundles from the download source missing or having newer packages available on server. 
     * @return The updatejob that is to be performed after bundles are downloaded, or null if no update was triggered.
     */
    Job update();
    
}
