/*
 * Wraps one BundleContext, set at construction and never null, to register services and look them
 * up by interface name, casting each result to the requested type. The Class constructor resolves
 * the context from the bundle that holds the given class, and fails the same way as a null context
 * when none is found. The single and list lookups report absence differently: getService returns
 * null, while getServices returns an empty list.
 */
package com.velnenor.cs.osgi.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Utility class for common OSGi service lookup work.
 */
public class OSGiServiceLookUpUtil implements OSGiServiceLookUp {
    private BundleContext aBundleContext;

    /**
     * @param bundleContext
     *            a bundle context, never <code>null</code>
     */
    public OSGiServiceLookUpUtil( final BundleContext bundleContext ) {
        if (bundleContext == null) {
            throw new IllegalArgumentException( "Cannot create an OSGiServiceLookUpUtil with null as bundle context" );
        }
        aBundleContext = bundleContext;
    }

    /**
     * @param clazz
     *            a class that is included in the {@link Bundle} having the
     *            desired bundle context, never <code>null</code>
     */
    public OSGiServiceLookUpUtil( final Class<?> clazz ) {
        // Throws IllegalArgumentException when the class lies outside any bundle or its bundle has
        // no context, as when it is not started.
        this( getBundleContextFromClass( clazz ) );
    }

    /**
     * @param clazz
     *            a class included in the bundle having the desired bundle
     *            context
     * @return a bundle context or null
     */
    public static BundleContext getBundleContextFromClass( final Class<?> clazz ) {
        final Bundle bundle = FrameworkUtil.getBundle( clazz );
        if (bundle != null && bundle.getBundleContext() != null) {
            return bundle.getBundleContext();
        }
        return null;

    }

    @Override
    public <T> T getService( final Class<T> interfaceClass ) {

        final ServiceReference ref =
                aBundleContext.getServiceReference( interfaceClass.getName() );

        if (ref != null) {
            // cast throws ClassCastException if the service object does not implement the
            // interface; a service unregistered in between yields null.
            return interfaceClass.cast( aBundleContext.getService( ref ) );
        } else {
            return null;
        }
    }

    @Override
    public ServiceRegistration registerService( final Object service, final Class<?> interfaceClass ) {
        final String interfaceName = interfaceClass.getName();
        // Null properties register the service without extra properties.
        return aBundleContext.registerService( interfaceName, service, null );
    }

    @Override
    public <T> List<T> getServices( final Class<T> interfaceClass ) {
        // A null filter matches every service under the interface name.
        return getServices( interfaceClass, null );
    }

    @Override
    public <T> List<T> getServices( final Class<T> interfaceClass, final String filter ) {

        ServiceReference[] refs = null;
        try {
            refs =
                    aBundleContext.getServiceReferences( interfaceClass.getName(),
                            filter );
        } catch (final InvalidSyntaxException e) {
            // Converts the checked syntax error into an unchecked one, keeping the cause.
            throw new IllegalArgumentException( "Invalid filter syntax: " + e.getMessage(), e );
        }

        if (refs != null) {

            final List<T> services = new ArrayList<T>( refs.length );
            for (final ServiceReference serviceReference : refs) {
                services.add( interfaceClass.cast( aBundleContext
                        .getService( serviceReference ) ) );
            }
            return services;
        }

        // The framework returns null, not an empty array, when nothing matches.
        return Collections.<T> emptyList();

    }
}
