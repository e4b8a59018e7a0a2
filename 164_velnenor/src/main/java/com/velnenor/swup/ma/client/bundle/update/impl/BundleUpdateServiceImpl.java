/*
 * Exposes the bundle updater through the service interface by handing out the shared singleton
 * rather than creating a new instance per call.
 */
package com.velnenor.swup.ma.client.bundle.update.impl;

import com.velnenor.cs.ma.client.api.BundleUpdateService;
import com.velnenor.cs.ma.client.api.bundleupdate.BundleUpdater;

/**
 * Implementation of the {@link BundleUpdateService}
 */
public class BundleUpdateServiceImpl implements BundleUpdateService {

    @Override
    public BundleUpdater getBundleUpdater() {
        return BundleUpdateImpl.getInstance();
    }

}
