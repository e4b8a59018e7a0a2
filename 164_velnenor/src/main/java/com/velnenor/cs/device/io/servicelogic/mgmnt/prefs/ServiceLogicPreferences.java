package com.velnenor.cs.device.io.servicelogic.mgmnt.prefs;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

import java.io.File;

/**
 * Represents preferences for the Service Logic management.
 *
 */
public final class ServiceLogicPreferences {
    
    
    private static final String BUNDLE_DIR_NAME = "bundles";
    
    private ServiceLogicPreferences() {
        // Don't instantiate
    }

    /**
     * Path of the bundle directory, next to the OSGi configuration area.
     */
    public static final String BUNDLE_DIR_PATH = getApplicationDirectory() + ".." + File.separator + BUNDLE_DIR_NAME;
    
    /**
     * Enable console commands.
     */
    public static final PreferenceKey<Boolean> ENABLE_CMD_LINE_MGMNT = new PreferenceKey<Boolean>("servicelogic",
            "enable.cmd", false, PreferenceKey.ScopeType.DEFAULT);
    
    /**
     * Default bundle directory.
     */
    public static final PreferenceKey<String> BUNDLE_DIR = new PreferenceKey<String>("servicelogic", //
            "default.bundle.dir", BUNDLE_DIR_PATH, PreferenceKey.ScopeType.DEFAULT);
    
    /**
     * Enable appsync.
     */
    public static final PreferenceKey<Boolean> ENABLE_APPSYNC = new PreferenceKey<Boolean>("servicelogic", //
            "enable.appsync", false, PreferenceKey.ScopeType.DEFAULT);
    
    /**
     * Enable updates.
     */
    public static final PreferenceKey<Boolean> ENABLE_UPDATES = new PreferenceKey<Boolean>("servicelogic", //
            "enable.update", true, PreferenceKey.ScopeType.DEFAULT);
    
    
    
    /**
     * Runs during static initialisation because BUNDLE_DIR_PATH calls it, and BUNDLE_DIR reads
     * that path as its default. If the property is unset the area is "", so the bundle path
     * becomes "..", relative to the working directory.
     */
    private static String getApplicationDirectory() {
        String area = System.getProperty("osgi.configuration.area", "");
        // Strips the URL scheme so the rest can be used as a plain file path; every "file:" in the
        // string is removed, not just a leading one.
        area = area.replace("file:", "");

        // Create the configuration area directory in case it does not exist
        File bundleFile = new File(area);
        if (!bundleFile.exists()) {
            // The mkdirs result is ignored, so a failure here goes unnoticed.
            bundleFile.mkdirs();
        }
        
        // No separator is appended, so the area needs its own trailing separator for ".." to name
        // its parent.
        return area;
    }
}
