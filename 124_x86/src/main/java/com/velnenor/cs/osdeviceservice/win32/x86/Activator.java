/*
 * Starts the bundle by loading the native library named by DLL_NAME and then registering an
 * OSDeviceServiceImpl as the OSGi OSDeviceService; stop clears the stored context and requests
 * garbage collection.
 */
package com.velnenor.cs.osdeviceservice.win32.x86;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osdeviceservice.api.OSDeviceService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle 
 */
public class Activator implements BundleActivator {

    /**
     * Base name given to System.loadLibrary, which maps it to the platform file name, such as
     * osds.dll on Windows.
     */
    private static final String DLL_NAME = "osds";

	// The logger
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static BundleContext context;

    static BundleContext getContext() {
        return context;
    }

    /**
     * {@inheritDoc}
     */
    public void start(BundleContext bundleContext) throws Exception {

        context = bundleContext;
            // load the JNI library
            aLogger.debug("Loading lib " + DLL_NAME);
            // Must run before the service is built, because the null-argument constructor creates
            // a NativeLayerImpl and at once calls one of its native methods.
            System.loadLibrary(DLL_NAME);
            aLogger.debug("Loaded lib " + DLL_NAME);

            // initialize the JNI handling
            OSDeviceService osDeviceService = new OSDeviceServiceImpl(null);
            // Passing null makes the service create its own native layer and register itself for
            // callbacks; the service is registered with no properties.
            context.registerService(OSDeviceService.class, osDeviceService, null);
    }

    /**
     * {@inheritDoc}
     */
    public void stop(BundleContext bundleContext) throws Exception {

        // After this, getContext returns null until the next start.
        context = null;
        System.gc();
    }

}
