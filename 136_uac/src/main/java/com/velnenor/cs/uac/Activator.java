package com.velnenor.cs.uac;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator class that will be used when bundle is being loaded.
 * 
 */
public class Activator implements BundleActivator {

    /**
     * BundleActivator implementation.
     */
    public void start(BundleContext pContext) throws Exception {
        // empty
    }

    /**
     * BundleActivator implementation.
     */
    public void stop(BundleContext pContext) throws Exception {
        // empty
    }
}
