/*
 * Serves as the base for application entry classes: it registers defaults for the product,
 * language and country preferences, opens the preference store and applies the stored language and
 * country to messages and fonts. savePreferences only writes after loadPreferences has opened a
 * store, because the store is held in an instance field that stays null until then. The
 * single-instance check and the Bundle-Version lookup work on their own, and the nested filter
 * rejects a fixed set of legacy product ids unless the operating system name matches one of three
 * Windows releases.
 */
package com.velnenor.cs.ma3.updateservice;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.lock.SingleInstanceLock;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma3.updateservice.internal.ApplicationName;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;
import com.velnenor.cs.ma3.updateservice.memento.PreferenceStore;
import com.velnenor.cs.ma3.updateservice.memento.PreferenceStoreFactory;
import com.velnenor.cs.ma3.updateservice.model.ProductFilter;
import com.velnenor.cs.ma3.updateservice.model.UpdateServiceConstants;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.Platform;

/**
 * Abstract class for actual application entry classes.
 */
public abstract class AbstractUSApplication {
    /**
     * Shared by every instance and by the nested filter's enclosing class; used for info, debug
     * and warn output only.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    protected final ApplicationName aApplicationName;
    /**
     * Static, so every instance shares one value; each constructor call overwrites it, and
     * checkIfAlreadyRunning reads whatever value was written last.
     */
    private static String DEFAULT_LOCK_FILE_NAME;
    /**
     * Null until loadPreferences runs, which is how savePreferences tells that there is nothing to
     * write.
     */
    private PreferenceStore aStore;

    /**
     * @param aApplicationName   name of this application.
     * @param defaultLockFileName default lock file name to use.
     */
    protected AbstractUSApplication(final ApplicationName aApplicationName, final String defaultLockFileName) {
        this.aApplicationName = aApplicationName;
        DEFAULT_LOCK_FILE_NAME = defaultLockFileName;
    }

    /**
     * loads preferences.
     */
    protected void loadPreferences() {
        // Forwards each message from the defaults merge to the log at info level, so the merge can
        // be followed in the log.
        final PreferenceMergeListener listener = new PreferenceMergeListener() {
            @Override
            public void inform(final String message) {
                aLogger.info(message);
            }

        };
        final List<PreferenceKey<?>> list = Arrays.asList(new PreferenceKey<?>[] {
                UpdateServiceConstants.DEFAULT_PRODUCT_SELECTION, UpdateServiceConstants.LANGUAGE_SELECTION,
                UpdateServiceConstants.COUNTRY_SELECTION });

        // Defaults are registered before the store is fetched, so the language and country lookups
        // in setLocaleFromPrefs see either a stored value or the registered default.
        new PreferenceDefaults(PreferenceStorageProvider.getStorageService(), listener).addDefaults(list);
        aStore = PreferenceStoreFactory.getInstance().getStore();
        setLocaleFromPrefs(aStore);
    }

    /**
     * Set locale and the string resources based on the value in the given preferences.
     *
     * @param store preference store from which to get the info.
     */
    void setLocaleFromPrefs(PreferenceStore store) {
        String language = store.get(UpdateServiceConstants.LANGUAGE_SELECTION);
        String country = store.get(UpdateServiceConstants.COUNTRY_SELECTION);
        // The locale is built straight from the two stored strings, for example language "sv" and
        // country "SE" give the Swedish locale for Sweden.
        Locale locale = new Locale(language, country);
        // The message locale is set first, so the strings passed to USFonts on the next line are
        // the ones returned after the switch.
        USMessages.setLocale(locale);
        USFonts.setCapableFont(locale, USMessages.getAllStrings());
    }

    /**
     * saves preferences.
     */
    protected void savePreferences() {
        if (aStore != null) {
            try {
                // A failed write is logged at debug level and not rethrown, so shutdown goes on
                // even if the preferences could not be saved.
                aStore.save();
                aLogger.debug("Saved application memento....");
            } catch (final IOException e) {
                aLogger.debug("failed to save memento defaults....");
            }
        } else {
            aLogger.debug("No preference store to save.");
        }
    }

    /**
     * @return true if Update service is already running.
     */
    protected boolean checkIfAlreadyRunning() {
        // The lock object is created on each call from the shared static file name.
        final SingleInstanceLock lock = new SingleInstanceLock(DEFAULT_LOCK_FILE_NAME);
        // Returns true when lock() reports that the lock could not be taken, and false when this
        // call took it.
        return !lock.lock();
    }

    /**
     * @param bundle Name of the bundle.
     * @return version number specified in the Bundle-Version field in the plugins manifest.mf file.
     */
    protected String getVersion(final String bundle) {
        // The header value is read from the named bundle's manifest headers. Anything that is not
        // a String, including an absent header, falls through to the warning and the "<unknown>"
        // result.
        Object version = Platform.getBundle(bundle).getHeaders().get("Bundle-Version");
        if (version instanceof String) {
            return (String) version;
        }
        aLogger.warn(UpdateServiceErrorCodes.EC_B6_020,
                "Failed to read Bundle-Version from plug-in, returning version <unknown>.");
        return "<unknown>";
    }

    /**
     * Some USB2.1 only products are excluded based on the operating system.
     */
    public static class Usb21ProductFilter implements ProductFilter {

        /**
         * Legacy ids checked by isSupported; a product whose id is not in this list is never
         * rejected by this filter.
         */
        private ArrayList<Long> aUsb21ProductIds = new ArrayList<Long>(Arrays.asList(Long.valueOf(277305514),
                Long.valueOf(279186155), Long.valueOf(279186153), Long.valueOf(279668766), Long.valueOf(277829154),
                Long.valueOf(277726101), Long.valueOf(277798004), Long.valueOf(278325743), Long.valueOf(277737654),
                Long.valueOf(278180185), Long.valueOf(278321561), Long.valueOf(278997345), Long.valueOf(278997700),
                Long.valueOf(278295821), Long.valueOf(279008480), Long.valueOf(279000415), Long.valueOf(278361702),
                Long.valueOf(278834312), Long.valueOf(278980442), Long.valueOf(278481296), Long.valueOf(279355065),
                Long.valueOf(278841202), Long.valueOf(277798008), Long.valueOf(278191157), Long.valueOf(277737661),
                Long.valueOf(278651480), Long.valueOf(278381837), Long.valueOf(277697071), Long.valueOf(278288757),
                Long.valueOf(276953314), Long.valueOf(277840424), Long.valueOf(277779616), Long.valueOf(278184822),
                Long.valueOf(278801324), Long.valueOf(277776311), Long.valueOf(278356653), Long.valueOf(278257933),
                Long.valueOf(278325879), Long.valueOf(278483960), Long.valueOf(278636922), Long.valueOf(278801436),
                Long.valueOf(277451618), Long.valueOf(277840421), Long.valueOf(277840427), Long.valueOf(277798011),
                Long.valueOf(278654723), Long.valueOf(278650923), Long.valueOf(278849456), Long.valueOf(278302167),
                Long.valueOf(278864704), Long.valueOf(278509239), Long.valueOf(278079319), Long.valueOf(277293549),
                Long.valueOf(277259429), Long.valueOf(277829140), Long.valueOf(278048468), Long.valueOf(277142458),
                Long.valueOf(277272219), Long.valueOf(277271982), Long.valueOf(277454052), Long.valueOf(277511581),
                Long.valueOf(277142794), Long.valueOf(278259273)));

        @Override
        public boolean isSupported(final Product product) {
            // The primitive id is boxed when passed to contains, and Long.equals compares by
            // value, so the lookup matches on the number itself.
            long productId = product.getMetadata().getLegacyProductId();

            if (aUsb21ProductIds.contains(productId)) {
                // For example, a listed product is rejected when os.name is "Windows 10" and
                // accepted when it is "windows 7", because the comparisons below ignore case.
                String osName = System.getProperty("os.name");

                // these products are only supported on the listed windows versions
                if (osName.equalsIgnoreCase("Windows XP") | osName.equalsIgnoreCase("Windows Vista")
                        | osName.equalsIgnoreCase("Windows 7")) {
                    return true;
                } else {
                    return false;
                }

            } else {
                return true;
            }
        }

    }

}
