/*
 * Loads the native device library and publishes two OSGi services, a DeviceManager backed by JNI
 * calls and a FilterDriverChecker. start registers each one under its interface name with no
 * properties and logs the registration, while stop does nothing.
 */
package com.velnenor.cs.devicemanager.win32.x86.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.devicemanager.api.DeviceManager;
import com.velnenor.cs.devicemanager.api.FilterDriverChecker;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * bundle activator
 */
public class Activator implements BundleActivator {

    private static LoggerInterface aLogger =
        LoggingHandler.createLogger();

    /**
     * name of the native library to use
     */
    private final static String DEVICE_MANAGER_LIBRARY_NAME = "DeviceManager";


    @Override
    public void start(BundleContext aContext) throws Exception {
        // Loading must come first, because the DeviceManagerImpl built next delegates to native
        // methods, and those throw UnsatisfiedLinkError if called before the library is loaded.
        System.loadLibrary(DEVICE_MANAGER_LIBRARY_NAME);

        DeviceManager lDeviceManager = new DeviceManagerImpl();
        aContext.registerService(DeviceManager.class.getName(), lDeviceManager, null);

        aLogger.debug("Registered OSGi service, interface: "
                + DeviceManager.class.getName()
                + " implementation: "
                + lDeviceManager.getClass());


        // This checker holds no device data until a consumer calls configure on it.
        FilterDriverChecker lFilterDriverChecker = new FilterDriverCheckerImpl();
        aContext.registerService(FilterDriverChecker.class.getName(), lFilterDriverChecker, null);

        aLogger.debug("Registered OSGi service, interface: "
                + FilterDriverChecker.class.getName()
                + " implementation: "
                + lFilterDriverChecker.getClass());
    }

    @Override
    public void stop(BundleContext aContext) throws Exception {
    }
}
