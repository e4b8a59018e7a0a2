/*
 * Bundle activator whose start and stop callbacks do no work, so starting or stopping the bundle
 * runs no setup or teardown here.
 */
package com.velnenor.swup.network.httpclient.internal;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    @Override
    public void start( BundleContext context ) throws Exception {
        // Do nothing.
    }

    @Override
    public void stop( BundleContext context ) throws Exception {
        // Do nothing.
    }

}
