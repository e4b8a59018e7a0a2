package com.velnenor.cs.ma3.updateservice;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator class, will be called from the OSGi framework.
 */
public class Activator implements BundleActivator {

    /**
     * Nothing to set up or release when the bundle starts or stops.
     */
    @Override
    public void start(final BundleContext context) throws Exception {

    }

    @Override
    public void stop(final BundleContext context) throws Exception {

    }

}
