/*
 * On bundle start, wraps the Equinox preferences service in a PreferenceStorage and publishes it
 * as an OSGi service under that interface.
 */
package com.velnenor.cs.equinox.internal;

import com.velnenor.cs.equinox.preferences.EquinoxPreferenceStorageImpl;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    public void start(final BundleContext context) throws Exception {
        IPreferencesService service = Platform.getPreferencesService();

        // Throwing here fails the bundle start, so no storage is published without a backing
        // service.
        if (service == null) {
            throw new IllegalStateException("No Equinox preferences service available.");
        }

        EquinoxPreferenceStorageImpl storage = new EquinoxPreferenceStorageImpl(service);

        OSGiServiceLookUp serviceLookup = new OSGiServiceLookUpUtil(context);
        serviceLookup.registerService(storage, PreferenceStorage.class);
    }

    /**
     * Nothing to release here, since start keeps no reference to the registration.
     */
    public void stop(final BundleContext context) throws Exception {
    }
}
