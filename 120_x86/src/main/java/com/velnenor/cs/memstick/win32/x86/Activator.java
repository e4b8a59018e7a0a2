/*
 * Bundle activator that, on start, loads the native memstick library and then publishes a
 * MemstickNativeFactoryImpl as the OSGi service for the MemstickNativeFactory interface.
 */
package com.velnenor.cs.memstick.win32.x86;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.memstick.api.MemstickNativeFactory;
import com.velnenor.cs.memstick.win32.x86.impl.MemstickNativeFactoryImpl;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator for bundle.
 */
public class Activator implements BundleActivator {

    private static final String LIB_NAME = "MemStickFlash";

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public void start(BundleContext context) throws Exception {
        // Loaded before registration so the native methods of NativeLayerImpl can link once a
        // consumer obtains the service; if loading throws, start aborts and nothing is registered.
        System.loadLibrary(LIB_NAME);
        OSGiServiceLookUpUtil bundleUtil = new OSGiServiceLookUpUtil(context);
        bundleUtil.registerService(new MemstickNativeFactoryImpl(), MemstickNativeFactory.class);
        aLogger.debug("Registered OSGi service, interface: " + MemstickNativeFactory.class.getName()
                + " implementation: " + MemstickNativeFactoryImpl.class);
    }

    @Override
    public void stop(BundleContext context) throws Exception {

    }
}
