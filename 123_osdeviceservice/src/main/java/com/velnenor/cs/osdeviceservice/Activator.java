/*
 * Bundle lifecycle hook: start loads the native library and then publishes an OSDeviceServiceImpl
 * as the OSDeviceService, and stop withdraws that registration. The single registration field is
 * the only state shared by the two calls.
 */
package com.velnenor.cs.osdeviceservice;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osdeviceservice.api.OSDeviceService;
import com.velnenor.cs.osdeviceservice.impl.OSDeviceServiceImpl;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String LIB_NAME = "osds";

    private ServiceRegistration<OSDeviceService> aOsDeviceService;

    @Override
    public void start(BundleContext pContext) throws Exception {
        aLogger.info("OSDeviceService starting with osgi.arch=" +
                System.getProperty("osgi.arch"));
        // A registration left over from an earlier start is withdrawn first, so only one service
        // stays published.
        if (aOsDeviceService != null) {
            aOsDeviceService.unregister();
        }

        aLogger.debug("Loading lib " + LIB_NAME);
        // If the library cannot be found, loadLibrary throws and start ends before anything is
        // registered.
        System.loadLibrary(LIB_NAME);
        aLogger.debug("Loaded lib " + LIB_NAME);

        aOsDeviceService = pContext.registerService(OSDeviceService.class, new OSDeviceServiceImpl(null), null);
    }

    @Override
    public void stop(BundleContext pContext) throws Exception {
        if (aOsDeviceService != null) {
            aOsDeviceService.unregister();
        }
        // Cleared so a later start or stop does not unregister the same registration twice.
        aOsDeviceService = null;
    }

}
