package com.velnenor.cs.device.io.diag.protocol.win32.x86;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.diag.protocol.api.DiagNativeFactory;
import com.velnenor.cs.device.io.diag.protocol.win32.x86.impl.DiagNativeFactoryImpl;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Registers the native diag layer as an OSGi service once the QLibWrapper library has loaded; the
 * library is named without platform prefix or suffix, as System.loadLibrary expects.
 */
public class Activator implements BundleActivator {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String LIBRARY_NAME = "QLibWrapper";

    @Override
    public void start(BundleContext context) throws Exception {
        aLogger.debug("Loading " + LIBRARY_NAME + " dll");
        // Loaded before registering, so no consumer can reach a native method whose library is
        // absent; a load failure aborts start and nothing is registered.
        System.loadLibrary(LIBRARY_NAME);

        OSGiServiceLookUpUtil lookupUtil = new OSGiServiceLookUpUtil(context);

        lookupUtil.registerService(new DiagNativeFactoryImpl(),
                DiagNativeFactory.class);

        aLogger.debug("Registered OSGi service, interface: "
                + DiagNativeFactory.class.getName() + " implementation: "
                + DiagNativeFactoryImpl.class);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Only requests collection; the native library stays loaded and nothing registered is
        // undone here.
        System.gc();
    }

}
