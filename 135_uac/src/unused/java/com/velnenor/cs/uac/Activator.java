package com.velnenor.cs.uac;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * OSGI Bundle Activator to be notified when the bundle is started/stopped
 */
public class Activator implements BundleActivator {

    /**
     * Called when the bundle is started
     */
    @Override
    public void start(final BundleContext context) throws Exception {

    }

    /**
     * Called when the bundle is stopped
     */
    @Override
    public void stop(final BundleContext context) throws Exception {

    }

}
