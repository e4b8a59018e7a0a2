package com.velnenor.cs.deviceremover.win32.x86.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.devicemanager.DeviceManagerHelper;
import com.velnenor.cs.deviceremover.api.DeviceRemover;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator implements BundleActivator
{
    /**
     * Logger.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Resource path to the DeviceRemover.
     */
    private static final String DEVICEREMOVER_WIN32_EXECUTABLE_NAME = "/lib/win32/DeviceRemover.exe";
    /**
     * Chosen over the win32 build when the OS reports 64-bit; both paths are resolved relative to
     * the bundle root.
     */
    private static final String DEVICEREMOVER_X64_EXECUTABLE_NAME = "/lib/x64/DeviceRemover.exe";

    /**
     * The URL to DeviceRemover executable.
     */
    public static URL aDeviceRemoverURL = null;

    // DPIG_OFF RedundantModifiers.rule: Method is defined by an interface

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext bundleContext) throws Exception
    {
        // Only used here to pick the executable matching the OS architecture.
        DeviceManagerHelper tDeviceManagerHelper = new DeviceManagerHelper();

        // Resolve the DeviceRemover executable matching the OS architecture to a file URL.
        if (tDeviceManagerHelper.is64BitOS())
        {
            // toFileURL gives a real file-system path, which ProcessBuilder needs to launch the
            // executable.
            aDeviceRemoverURL =
                FileLocator.toFileURL(bundleContext.getBundle().getResource(DEVICEREMOVER_X64_EXECUTABLE_NAME));
        }
        else
        {
            aDeviceRemoverURL =
                FileLocator.toFileURL(bundleContext.getBundle().getResource(DEVICEREMOVER_WIN32_EXECUTABLE_NAME));
        }

        // The executable URL must be set before the service is registered, because removeDevices
        // reads Activator.aDeviceRemoverURL when it starts the process.
        DeviceRemoverImpl tDeviceRemoverImpl = new DeviceRemoverImpl();
        // The service is registered under the DeviceRemover interface name with no properties.
        bundleContext.registerService(DeviceRemover.class.getName(), tDeviceRemoverImpl, null);

        // Logging
        aLogger.debug("Registered OSGi service, interface: " + DeviceRemover.class.getName() + " implementation: "
            + tDeviceRemoverImpl.getClass());
    }

    // DPIG_OFF RedundantModifiers.rule: Method is defined by an interface

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext bundleContext) throws Exception
    {
        // NO-OP
    }
}
