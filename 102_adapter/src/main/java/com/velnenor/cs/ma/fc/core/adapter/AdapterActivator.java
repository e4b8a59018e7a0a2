/*
 * Seeds the preference storage with the adapter's default values when the bundle starts: it scans
 * the keys declared on AdapterPreferences, hands them to a PreferenceDefaults bound to the storage
 * service, and routes merge messages to the info log; stopping the bundle does nothing.
 */
package com.velnenor.cs.ma.fc.core.adapter;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.adapter.preferences.AdapterPreferences;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator for the adapter.
 */
@SuppressWarnings("CyclomaticComplexity")
public class AdapterActivator implements BundleActivator {

    /** The plugin ID. */
    public static final String PLUGIN_ID = "com.velnenor.cs.ma.fc.core.adapter";

    /** Logger for this class. */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public void start(BundleContext pContext) throws Exception {

        // Each merge message is passed straight to the info log.
        PreferenceMergeListener vPrefMergeListener = aLogger::info;

        try {
            PreferenceDefaults vPreferenceDefaults =
                    new PreferenceDefaults(
                            PreferenceStorageProvider.getStorageService(),
                            vPrefMergeListener);

            PreferenceKeyScanner vPreferenceKeyScannerAdapter
                = new PreferenceKeyScanner(AdapterPreferences.class);
            List<PreferenceKey<?>> vAdapterList = vPreferenceKeyScannerAdapter.getList();
            // Defaults are added only after the whole key list is scanned, so an exception while
            // scanning adds none of them.
            vPreferenceDefaults.addDefaults(vAdapterList);

        } catch (IllegalArgumentException | IllegalAccessException pEx) {
            // Reflection failures are logged and swallowed, so start still returns normally; any
            // other exception leaves start.
            aLogger.error("Failed to initiate default properties ", pEx);
        }
    }

    @Override
    public void stop(BundleContext pContext) throws Exception {

    }

}
