package com.velnenor.cs.serialcommunication;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator without any start or stop actions.
 */

public class Activator implements BundleActivator{

    /**
     * Nothing is registered here, so the serial communication factory service has to come from
     * another bundle.
     */
    @Override
    public void start(BundleContext context) throws Exception {
    }

    @Override
    public void stop(BundleContext context) throws Exception {
    }

}
