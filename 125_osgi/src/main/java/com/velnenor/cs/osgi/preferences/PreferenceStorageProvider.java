/*
 * Looks up the registered PreferenceStorage service through the bundle that contains this class;
 * the class cannot be instantiated.
 */
package com.velnenor.cs.osgi.preferences;

import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

/**
 * Use this class to get the service {@linkplain PreferenceStorage}.
 */
public class PreferenceStorageProvider {

    public static PreferenceStorage getStorageService() {
        // Throws IllegalArgumentException when this class's bundle has no bundle context.
        final OSGiServiceLookUpUtil
                cu =
                new OSGiServiceLookUpUtil( PreferenceStorageProvider.class );
        return cu.getService( PreferenceStorage.class );
    }

    private PreferenceStorageProvider() {
    }

}
