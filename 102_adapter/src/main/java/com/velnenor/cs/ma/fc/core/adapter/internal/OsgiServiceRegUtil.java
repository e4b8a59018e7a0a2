package com.velnenor.cs.ma.fc.core.adapter.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Utility class to handle all OSGi service registration and retrieval.
 */
public class OsgiServiceRegUtil {

    /** Logger for this class. */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Registers a service under the name of the given class.
     *
     * @param pService The object to register as a service.
     * @param pClass The class whose name is used as service name.
     * @return The registration over which to control the service.
     */
    public static final ServiceRegistration<?> registerService(final Object pService, final Class<?> pClass) {
        // Precondition: the adapter bundle must be installed and started. Platform.getBundle
        // returns null for an unknown bundle, and getBundleContext returns null for a bundle that
        // is not started; either way the next call fails.
        Bundle vBundle = Platform.getBundle("com.velnenor.cs.ma.fc.core.adapter");
        BundleContext vBundleContext = vBundle.getBundleContext();
        final String vName = pClass.getName();
        // The service is registered under the class name as a string, so pService must be an
        // instance of pClass or OSGi rejects it. A null dictionary registers it without extra
        // properties.
        ServiceRegistration<?> vServiceRegistration = vBundleContext.registerService(vName, pService, null);
        aLogger.debug("Registered OSGi Service name: " + vName + " implementation: " + pService.getClass());
        return vServiceRegistration;
    }

    /**
     * Retrieves service registrations for all active bundles of a certain type.
     * Some services can be registered multiple times so we return a list.
     *
     * @param pType The type of service to find.
     * @return A list of service instances.
     */
    public static final <T> List<T> getServices(final Class<T> pType) {
        Bundle vBundle = Platform.getBundle("com.velnenor.cs.ma.fc.core.adapter");
        BundleContext vBundleContext = vBundle.getBundleContext();
        final List<T> vServiceList = new ArrayList<>();
        try {
            // A null filter matches every service under the name. OSGi returns null rather than an
            // empty array when none match, so the result is then an empty list.
            final ServiceReference<?>[] vServiceReferences = vBundleContext.getServiceReferences(pType.getName(), null);
            if (vServiceReferences != null) {
                for (ServiceReference<?> vServiceReference : vServiceReferences) {
                    final Object vService = vBundleContext.getService(vServiceReference);
                    // If a service is unregistered between lookup and getService, the result is
                    // null; cast passes null through, so the list can then hold a null entry.
                    final T vServiceObject = pType.cast(vService);
                    vServiceList.add(vServiceObject);
                }
            }
        } catch (InvalidSyntaxException pEx) {
            aLogger.warn(CoreAdapterErrorCodes.EC_B5_059, "Filter syntax error", pEx);
            // Rethrown unchecked so callers need no checked exception for the filter.
            throw new IllegalArgumentException("OSGi service filter syntax error.", pEx);
        }
        return vServiceList;
    }

    /**
     * Private constructor to ensure no one will instantiate this class.
     */
    private OsgiServiceRegUtil() {
        // Not to be instantiated.
    }

}
