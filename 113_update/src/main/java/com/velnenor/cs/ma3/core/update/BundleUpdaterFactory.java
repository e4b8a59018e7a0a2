/*
 * Looks up a BundleUpdater service in the OSGi registry of the bundle that loaded this class and
 * returns the first one found, or null when none is registered.
 */
package com.velnenor.cs.ma3.core.update;

import com.velnenor.cs.device.io.servicelogic.mgmnt.BundleUpdater;

import java.util.Collection;
import java.util.Iterator;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Factory for the bundle updater.
 *
 */
public class BundleUpdaterFactory {

    /**
     * Gets the bundle updater.
     * @return the bundle updater
     */
    public BundleUpdater getBundleUpdater() {
        BundleUpdater bundleUpdater = null;

        BundleContext bundleContext =
                FrameworkUtil.getBundle(getClass()).getBundleContext();

        try {
            Collection<ServiceReference<BundleUpdater>> registeredBundleUpdaters =
                    bundleContext.getServiceReferences(BundleUpdater.class, null);

            Iterator<ServiceReference<BundleUpdater>> iterator = registeredBundleUpdaters.iterator();

            // With several registered services only the first reference from the collection is
            // used; with none the result stays null.
            if (iterator.hasNext()) {
                ServiceReference<BundleUpdater> serviceReference = iterator.next();
                bundleUpdater = bundleContext.getService(serviceReference);
            }
        } catch (InvalidSyntaxException e) {
            // A filter syntax error yields null, the same result as finding no service.
            bundleUpdater = null;
        }

        return bundleUpdater;
    }
}
