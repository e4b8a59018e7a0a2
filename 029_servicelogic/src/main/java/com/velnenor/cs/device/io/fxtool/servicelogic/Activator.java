package com.velnenor.cs.device.io.fxtool.servicelogic;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Service container for com.velnenor.cs.device.io.fxtool.servicelogic and it's api bundle.
 *
 */
public class Activator implements BundleActivator {

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(BundleContext bundleContext) throws Exception {
        // Left empty
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        // Left empty
    }

}
