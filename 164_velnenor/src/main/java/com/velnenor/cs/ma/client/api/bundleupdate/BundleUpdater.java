package com.velnenor.cs.ma.client.api.bundleupdate;

import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationUpdater;

import java.net.URL;
import java.util.Optional;

import org.eclipse.core.runtime.jobs.Job;

/**
 * Updates the client's OSGi bundles from the bundle repositories.
 */
public interface BundleUpdater {

  /**
   * Checks the application first: the bundles are updated only when the application itself has no
   * newer version.
   * @param pApplicationUpdater The updater of the application, empty if there is none.
   * @return The scheduled bundle update job, or empty if no update was started.
   */
  Optional<Job> checkForNewBundles(Optional<ApplicationUpdater> pApplicationUpdater);

  /**
   * @return The URLs of the bundle repository listings, or empty if none is configured.
   */
  Optional<URL[]> getRepoListingURLs();
}
