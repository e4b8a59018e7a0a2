package com.velnenor.cs.osgi.internal;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The Activator class controls the plug-in life cycle. Not used by this bundle,
 * but required by BundleActivator
 */
public class Activator implements BundleActivator {

    /**
     * Both lifecycle methods are empty, so starting or stopping this bundle registers nothing and
     * releases nothing.
     */
    @Override
    public void start( final BundleContext context ) throws Exception {
        // Not used
    }

    @Override
    public void stop( final BundleContext context ) throws Exception {
        // Not used
    }

}
