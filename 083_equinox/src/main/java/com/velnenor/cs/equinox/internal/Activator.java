/*
 * Registers a PreferenceStorage service backed by the Equinox preferences service when the bundle
 * starts, so other bundles can read and write preferences through that interface. Stopping the
 * bundle does nothing here.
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

    @Override
    public void start(BundleContext pContext) throws Exception {

        IPreferencesService vPreferencesService = Platform.getPreferencesService();
        // Throwing here aborts bundle start, so this activator never registers a storage that
        // wraps a missing service.
        if (vPreferencesService == null) {
            throw new IllegalStateException("No Equinox preferences service available.");
        }

        PreferenceStorage vPreferenceStorageImpl = new EquinoxPreferenceStorageImpl(vPreferencesService);

        OSGiServiceLookUp vOsGiServiceLookUp = new OSGiServiceLookUpUtil(pContext);
        vOsGiServiceLookUp.registerService(vPreferenceStorageImpl, PreferenceStorage.class);

    }

    @Override
    public void stop(BundleContext pContext) throws Exception {
    }
}
