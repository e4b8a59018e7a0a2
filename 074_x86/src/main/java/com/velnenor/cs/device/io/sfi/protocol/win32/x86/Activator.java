/*
 * Loads two native libraries when the bundle starts, then registers a factory for native flashing
 * objects in the OSGi service registry. Loading comes before registration, so a consumer that gets
 * the factory from the registry finds the native methods already linkable.
 */
package com.velnenor.cs.device.io.sfi.protocol.win32.x86;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.sfi.protocol.api.SFIFlashNativeFactory;
import com.velnenor.cs.device.io.sfi.protocol.win32.x86.impl.SFIFlashNativeFactoryImpl;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * BundleActivator to allow this bundle to load and register the native flashing code compiled for windows, 32bit.
 */
public class Activator implements BundleActivator {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String LIBRARY_NAME = "sfi";

    private static final String WRAPPER_LIBRARY_NAME = "SFIFlash";

    @Override
    public void start(BundleContext context) throws Exception {
        // Load native libraries
        aLogger.debug("Loading SFI resources");
        // System.loadLibrary maps the name to a platform file, such as sfi.dll on Windows. If
        // loading fails, an UnsatisfiedLinkError ends start before the service is registered.
        System.loadLibrary(LIBRARY_NAME);
        System.loadLibrary(WRAPPER_LIBRARY_NAME);

        // Register OSGi service
        new OSGiServiceLookUpUtil(context).registerService(new SFIFlashNativeFactoryImpl(),
                SFIFlashNativeFactory.class);
        aLogger.debug("Registered OSGi service, interface: " + SFIFlashNativeFactory.class.getName()
                + " implementation: " + SFIFlashNativeFactoryImpl.class);
    }

    /**
     * Nothing is undone here, and the loaded libraries stay loaded.
     */
    @Override
    public void stop(BundleContext context) throws Exception {
    }
}
