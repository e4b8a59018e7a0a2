/*
 * Loads the native RegistryReader library when the OSGi framework starts this bundle, so native
 * calls resolve afterwards; stopping does nothing.
 */
package com.velnenor.cs.registry;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator{

    private static final String LIBRARY_NAME = "RegistryReader";


    public void start(BundleContext context) throws Exception {

        System.loadLibrary(LIBRARY_NAME);

    }


    public void stop(BundleContext context) throws Exception {

    }

}
