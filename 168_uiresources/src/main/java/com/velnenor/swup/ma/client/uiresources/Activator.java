/*
 * Runs the bundle's UI resource service for the bundle's lifetime: start wraps the bundle context
 * in a UIResourceServiceImpl and has it register itself, and stop has it unregister and drops it.
 */
package com.velnenor.swup.ma.client.uiresources;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator for the bundle.
 */
public class Activator implements BundleActivator {

    /**
     * The Resource Service Impl.
     */
    private UIResourceServiceImpl aUIResourceServiceImpl;

    /*
     * (non-Javadoc)
     *
     * @see org.osgi.framework.BundleActivator#start (
     * org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext aContext) throws Exception {
        // A repeated start first tears down the previous instance, so only one service
        // registration is ever held.
        if (aUIResourceServiceImpl != null) {
            stop(aContext);
        }
        aUIResourceServiceImpl = new UIResourceServiceImpl(aContext);
        aUIResourceServiceImpl.start();
        
    }

    /*
     * (non-Javadoc)
     *
     * @see org.osgi.framework.BundleActivator#stop( org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext aContext) throws Exception {
        if (aUIResourceServiceImpl != null) {
            aUIResourceServiceImpl.stop();
            aUIResourceServiceImpl = null;
        }
    }
}
