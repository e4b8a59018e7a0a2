package com.velnenor.cs.uac.win32.x86.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.uac.api.UAC;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator implements BundleActivator
{
    /** Logger handler for logs */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Name of the native library to load. */
    private static final String NATIVE_LIBRARY_NAME = "UAC";

    /**
     * Constructor of the Activator class.
     */
    public Activator()
    {
        // Default constructor
    }

    /**
     * {@inheritDoc}
     */
    public void start(BundleContext context) throws Exception
    {
        // The native library must be loaded before any UACImpl is registered, since its methods
        // are native; if loading fails, start throws and no service is registered.
        System.loadLibrary(NATIVE_LIBRARY_NAME);

        UACImpl impl = new UACImpl();
        // Registered with no properties under the UAC interface name, so consumers look it up by
        // that name.
        context.registerService(UAC.class.getName(), impl, null);
        aLogger.debug("Registered OSGi service, interface: " + UAC.class.getName()
                + " implementation: " + impl.getClass());
    }

    /**
     * {@inheritDoc}
     */
    public void stop(BundleContext context) throws Exception
    {
        // Nothing to be done here.
    }
}
