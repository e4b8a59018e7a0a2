/*
 * Loads the native DFU library when the bundle starts, then publishes a DFUNativeFactoryImpl as
 * the OSGi service for the DFUNativeFactory interface and logs the registration.
 */
package com.velnenor.cs.device.io.dfu.win32.x86;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.dfu.protocol.api.DFUNativeFactory;
import com.velnenor.cs.device.io.dfu.win32.x86.impl.DFUNativeFactoryImpl;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * OSGi bundle activator for this plug-in. Loads the DLL needed for using the
 * native functionality in this bundle.
 */
public class Activator implements BundleActivator {

    /**
     * The logger instance for this class.
     */
    private static LoggerInterface logger = LoggingHandler.createLogger();

    /**
     * Base name only; System.loadLibrary maps it to the platform's file name, such as DFU.dll on
     * Windows.
     */
    private static final String LIBRARY_NAME = "DFU";

    @Override
    public void start(BundleContext context) throws Exception {
        // Loaded before the service is registered, so no consumer can get a factory whose native
        // methods are unlinked; if loading fails, start throws and nothing is registered.
        System.loadLibrary(LIBRARY_NAME);

        OSGiServiceLookUpUtil util = new OSGiServiceLookUpUtil(context);
        util.registerService(new DFUNativeFactoryImpl(), DFUNativeFactory.class);

        logger.debug("Registered OSGi service, interface: " + DFUNativeFactory.class.getName()
                + " implementation: " + DFUNativeFactoryImpl.class);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
    }
}
