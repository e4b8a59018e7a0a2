package com.velnenor.cs.osgi.util;

import java.util.List;

import org.osgi.framework.ServiceRegistration;

/**
 * Use this interface to wrap up and handle common OSGi service lookup work.
 */
public interface OSGiServiceLookUp {
    /**
     * Register the given service with the BundleContext
     * 
     * @param service
     *            raw service handle
     * @param interfaceClass
     *            the class to register the service onto
     * @return service registration handle
     */
    ServiceRegistration registerService( Object service, Class<?> interfaceClass );

    /**
     * Looks up the first service matching the given interface.
     * 
     * @param interfaceClass
     *            the interface class.
     * @return a service
     */
    <T> T getService( Class<T> interfaceClass );

    /**
     * Look up all services matching the given interface. This may be all
     * instances of this interface registered as service in OSGi.
     * 
     * @param interfaceClass
     *            interface name.
     * @return
     */
    <T> List<T> getServices( Class<T> interfaceClass );

    /**
     * Looks up all services matching the given interface and filtered by the
     * given filter.
     * 
     * @param interfaceClass
     *            interface name.
     * @param filter
     *            a OSGi filter
     * @return
     * @see org.osgi.framework.BundleContext#getServiceReferences(String,
     *      String)
     */
    <T> List<T> getServices( Class<T> interfaceClass, String filter );
}
