/*
 * Chooses which StaticDataGetter the client uses from a boolean preference. When static data is
 * enabled, it builds a generated getter from a URL builder over the platform preferences service
 * and an objectifier picked by the format preference; otherwise it returns a server getter.
 */
package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.ma3.common.communication.objectifiers.Objectifier;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import org.eclipse.core.runtime.Platform;

/**
 * Creates the implementation of the StaticDataGetter
 */
public class StaticDataGetterFactory {

    private StaticDataGetterFactory() {
        // Should not be instantiated.
    }

    /**
     * Get the StaticDataGetterImpl based on configurations
     *
     * @return The implementation of the getter
     */
    public static StaticDataGetter getStaticDataGetterImpl() {
        StaticDataGetter ret;
        if (PreferenceStorageProvider.getStorageService().getBooleanValue(NGPreferences.STATIC_DATA_ENABLED)) {
            ret = new GeneratedStaticDataGetter(createUrlBuilder(), createObjectifier());
        } else {
            ret = new ServerStaticDataGetter();
        }
        return ret;
    }

    private static UrlBuilder createUrlBuilder() {
        return new UrlBuilder(Platform.getPreferencesService());
    }

    private static Objectifier createObjectifier() {
        // Enum valueOf throws IllegalArgumentException if the stored format string matches no
        // NGFormat.Format constant name.
        return NGFormat.Format.valueOf(PreferenceStorageProvider.getStorageService().getStringValue(NGPreferences.STATIC_DATA_FORMAT)).getObjectifier();
    }

}
