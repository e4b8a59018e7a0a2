package com.velnenor.cs.generic.servicelookup;

import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Provides functionality to lookup OSGi services. And more importantly it hides the actual OSGi usage, instead
 * other classes gets a reference to a framework object that acts as an adapter. This lowers the bar for getting
 * an unit testable class.
 *
 */
public class LookupServices {

    /**
     * Return a service from the given bundle.
     *
     * @param pContext The bundle context where to get the service.
     * @param pType The type of the service.
     * @param <T> The service type.
     * @return An instance of the service or null if not found.
     */
    public static <T> T getServiceFromContext(final BundleContext pContext, final Class<T> pType) {
        OSGiServiceLookUp vOsGiServiceLookUp = new OSGiServiceLookUpUtil(pContext);

        // The lookup is unchecked; a registered service that does not implement pType surfaces as a
        // ClassCastException at the caller's assignment, not here.
        return vOsGiServiceLookUp.getService(pType);
    }

    /**
     * Return a service from the given bundle.
     *
     * @param pClass The class reference that is used to obtain the bundle.
     * @param pType The type of the service.
     * @param <T> The service type.
     * @return An instance of the service or null if not found.
     */
    public static <T> T getService(final Class<?> pClass, final Class<T> pType) {
        // The lookup resolves the bundle from pClass itself; unlike getServiceFromBundle there is
        // no null check on the bundle here.
        OSGiServiceLookUp vOsGiServiceLookUp = new OSGiServiceLookUpUtil(pClass);

        return vOsGiServiceLookUp.getService(pType);
    }

    /**
     * Retrieve a service List from either the given class bundle, or from the other installed bundles.
     *
     * @param pClass The class reference that is used to obtain the bundle.
     * @param pType The type of the service.
     * @param <T> The service type.
     * @return A list of service matching the desired type, or null if not found.
     */
    public static <T> List<T> getServiceList(final Class<?> pClass, final Class<T> pType) {
        // Whether an empty list or null comes back when nothing matches is decided by
        // OSGiServiceLookUpUtil, not here.
        OSGiServiceLookUp vOsGiServiceLookUp = new OSGiServiceLookUpUtil(pClass);
        return vOsGiServiceLookUp.getServices(pType);
    }

    /**
     * Return a service from the bundle, same as getService, but for consistency with getServiceListFromBundles also
     * for this method.
     *
     * @param pClass The class reference that is used to obtain the bundle.
     * @param pType The type of the service.
     * @param <T> The service type.
     * @return An instance of the service or null if not found.
     */
    public static <T> T getServiceFromBundle(final Class<?> pClass, final Class<T> pType) {
        // FrameworkUtil.getBundle returns null when pClass was not loaded by an OSGi bundle, for
        // example in a plain unit test.
        Bundle vBundle = FrameworkUtil.getBundle(pClass);

        if (vBundle == null) {
            return null;
        }
        // getBundleContext returns null unless the bundle is starting, active or stopping, so a
        // resolved but inactive bundle passes a null context on.
        BundleContext vBundleContext = vBundle.getBundleContext();
        OSGiServiceLookUp vOsGiServiceLookUp = new OSGiServiceLookUpUtil(vBundleContext);
        return vOsGiServiceLookUp.getService(pType);
    }

    /**
     * Retrieve a service List from one of the host bundle ( faked/installed ) depending on the class bundle.
     *
     * @param pClass The class reference that is used to obtain the bundle.
     * @param pType The type of the service.
     * @param <T> The service type.
     * @return A list of service matching the desired type, or null if not found.
     */
    public static <T> List<T> getServiceListFromBundles(final Class<?> pClass, final Class<T> pType) {
        // Same null guard as getServiceFromBundle, so a class outside OSGi yields null rather than
        // an exception.
        Bundle vBundle = FrameworkUtil.getBundle(pClass);

        if (vBundle == null) {
            return null;
        }

        BundleContext vBundleContext = vBundle.getBundleContext();

        OSGiServiceLookUp vOsGiServiceLookUp = new OSGiServiceLookUpUtil(vBundleContext);

        return vOsGiServiceLookUp.getServices(pType);
    }

    /**
     * Return a service from the bundle with the given symbolic name.
     *
     * @param pSymbolicName The symbolic name of the bundle.
     * @param pType The type of the service.
     * @param <T> The service type.
     * @return An instance of the service or null if not found.
     */
    public static <T> T getServiceFromSymbolicName(final String pSymbolicName, final Class<T> pType) {
        // Platform.getBundle picks the highest version when several bundles share the symbolic
        // name.
        Bundle vBundle = Platform.getBundle(pSymbolicName);
        if (vBundle == null) {
            return null;
        }
        // This context can be null for a bundle that is not started, in which case null is
        // returned.
        BundleContext vBundleContext = vBundle.getBundleContext();
        if (vBundleContext == null) {
            return null;
        }
        ServiceReference<T> vServiceReference = vBundleContext.getServiceReference(pType);
        if (vServiceReference != null) {
            // getService adds a use count on the service that this method never releases with
            // ungetService.
            return vBundleContext.getService(vServiceReference);
        }
        return null;
    }
}
