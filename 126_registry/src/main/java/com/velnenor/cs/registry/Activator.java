/*
 * Bundle start loads the native library only when the osgi.os property is win32; any other or
 * unset value returns early, and stop does nothing.
 */
package com.velnenor.cs.registry;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Loads the native registry library when running on Windows.
 */
public class Activator implements BundleActivator
{

    private static final String LIBRARY_NAME = "RegistryReader";

    @Override
    public void start(BundleContext pContext) throws Exception
    {
        String vOsProperty = System.getProperty("osgi.os");
        if (!"win32".equals(vOsProperty))
        {
            return;
        }

        // Throws UnsatisfiedLinkError if the library cannot be found on the library path.
        System.loadLibrary(LIBRARY_NAME);
    }

    @Override
    public void stop(BundleContext pContext) throws Exception
    {
    }
}
