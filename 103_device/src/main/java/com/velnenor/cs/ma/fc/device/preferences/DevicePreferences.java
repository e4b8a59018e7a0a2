package com.velnenor.cs.ma.fc.device.preferences;

import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKey.ScopeType;

import java.io.File;

/**
 * The class is used to get the default values of the configuration
 * of the Device component.
 *
 *
 */
public class DevicePreferences {

    private static final String QUALIFIER = "device";

    /**
     * Computed once during class initialization, so the path reflects osgi.configuration.area as
     * set before this class is first used; later changes are ignored.
     */
    private static final String LOGSDIR = getLogsDirectory() + File.separator;
    /** Default location of the DEV log output */
    public static final String DEFAULT_SESSION_LOG_OUTPUT_LOCATION = LOGSDIR + QUALIFIER;

    /** Log Device communication traffic. (LOGS file) */
    public static final PreferenceKey<Boolean> SESSION_LOG_ENABLED = new PreferenceKey<>(
        QUALIFIER, "sessionlog.enabled", false, ScopeType.CONFIG);

    /** Location of the device session log. */
    public static final PreferenceKey<String> SESSION_LOG_OUTPUT_LOCATION = new PreferenceKey<>(
        QUALIFIER, "sessionlog.location", DEFAULT_SESSION_LOG_OUTPUT_LOCATION, ScopeType.CONFIG);

    /** Format of the session log. */
    public static final PreferenceKey<Integer> SESSION_LOG_FORMAT =
            new PreferenceKey<>(QUALIFIER, "sessionlog.format", 0, ScopeType.DEFAULT);

    /** Storing days before being deleted */
    public static final PreferenceKey<Integer> SESSION_LOG_STORAGE_DAYS =
            new PreferenceKey<>(QUALIFIER, "sessionlog.storage.days", 60, ScopeType.DEFAULT);

    /** Log all data written to and read from a channel (USB sniffer). */
    public static final PreferenceKey<Boolean> SNIFFER_ENABLED = new PreferenceKey<>(
        QUALIFIER, "sniffer.enabled", false, ScopeType.CONFIG);

    /** Write the sniffed bytes in hex format instead of decimal. */
    public static final PreferenceKey<Boolean> SNIFFER_OUTPUT_HEX = new PreferenceKey<>(
        QUALIFIER, "sniffer.output.hex", false, ScopeType.CONFIG);

    /** Path of the sniffer output file. */
    public static final PreferenceKey<String> SNIFFER_OUTPUT_FILE = new PreferenceKey<>(
        QUALIFIER, "sniffer.output.file", null, ScopeType.CONFIG);

    private DevicePreferences() {
    }

    /**
     * Gets the systems log directory
     * @return the systems log directory
     */
    private static String getLogsDirectory() {
        File file = new File(getAppDataDirectory().getAbsolutePath() + File.separator + "log");
        return file.getAbsolutePath();
    }

    /**
     * Gets the Application Data Area directory
     * @return the Application Data Area directory
     */
    private static File getAppDataDirectory() {
        // When the property is unset, the empty File gives a log directory under the working
        // directory.
        String configString = System.getProperty("osgi.configuration.area");
        if (configString != null) {
            // Strips the "file:" URL prefix to get a plain path; other URL parts such as
            // percent-escapes are left in place.
            String path = configString.replace("file:", "");
            File file = new File(path);
            // Parent of the configuration area, so logs sit beside it, not inside it.
            return file.getParentFile();
        }
        return new File("");
    }
}
