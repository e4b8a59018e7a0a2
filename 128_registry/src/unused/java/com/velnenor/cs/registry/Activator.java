/*
 * OSGi bundle activator that loads the native RegistryReader library on start, only when the
 * framework reports Windows; stop releases nothing.
 */
package com.velnenor.cs.registry;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    private static final String LIBRARY_NAME = "RegistryReader";

    @Override
    public void start(BundleContext context) throws Exception {
        if (!"win32".equals(System.getProperty("osgi.os"))) {
            return;
        }
        // System.loadLibrary throws UnsatisfiedLinkError if the library is missing, so bundle
        // start fails.
        System.loadLibrary(LIBRARY_NAME);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Nothing to do
    }
}
