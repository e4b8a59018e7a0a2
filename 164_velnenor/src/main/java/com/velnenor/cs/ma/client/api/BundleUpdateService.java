package com.velnenor.cs.ma.client.api;

import com.velnenor.cs.ma.client.api.bundleupdate.BundleUpdater;

/**
 * Gives access to the updater of the client's OSGi bundles.
 */
public interface BundleUpdateService {

  /**
   * @return The updater that downloads and installs new versions of the bundles.
   */
  BundleUpdater getBundleUpdater();
}
