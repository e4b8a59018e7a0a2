package com.velnenor.cs.ma3.serviceclient.core.settings;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.uac.UACHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

/**
 * <p>
 * Class used to store and retrieve serviceclient settings.
 * </p>
 *
 */
@SuppressWarnings("nls")
public class SettingsHandler {

    /**
     * aLogger.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Path to where the settings file is saved.
     */
    private static String PATH_TO_FILES = null;
    private static final String SETTINGS_FILENAME = "serviceclient_local_settings.properties";
    /**
     * Loaded lazily by the first getter or setter; until then it is null, so saveSettings must not
     * run before a load.
     */
    private static Properties aSettings;
    /**
     * Stays false if the file is missing or fails to load, so every later access reloads and
     * replaces the in-memory settings with a fresh empty set.
     */
    private static boolean aLoaded;

    /**
     * Loads the settings from the settings files.
     */
    public static void loadSettings() {

        ensureParentFolderExistance();

        aSettings = new Properties();

        // The folder path is recomputed by the call above, so a changed app-data path is picked up
        // on every load.
        File f = new File(PATH_TO_FILES + File.separator + SETTINGS_FILENAME);
        if (f.exists() && f.canRead()) {
            try {
                // The stream is not closed here. A read failure leaves whatever was parsed so far
                // in the new settings object.
                aSettings.load(new FileInputStream(f));
                aLoaded = true;
            }
            catch (IOException e) {
                aLogger.info("Failed to load Application Properties" + e);
            }
        }
    }

    /**
     * Saves the settings to file
     */
    public static void saveSettings() {

        try {
            ensureParentFolderExistance();
            File f = new File(PATH_TO_FILES + File.separator + SETTINGS_FILENAME);
            // The whole map is rewritten each time. Any failure, including null settings, is only
            // logged, so callers never learn that a save was lost.
            FileOutputStream out = new FileOutputStream(f);
            try {
                aSettings.store(out, "Service client local settings");
            }
            finally {
                out.close();
            }
        }
        catch (Exception ex) {
            aLogger.info("Failed to save settings:" + ex);
        }
    }

    private static void ensureParentFolderExistance() {
        // Assigns the shared path as a side effect; load and save rely on it being set here first.
        PATH_TO_FILES = UACHelper.getInstance().getAppDataPath() + File.separator + "settings";

        if (!new File(PATH_TO_FILES).exists()) {
            new File(PATH_TO_FILES).mkdirs();
        }
    }

    /**
     * Creates a key that could be used when fetching user settings.
     *
     * @param pUserName     Name of user
     * @param pSetting      Name of the setting
     * @return A key
     */
    private static String getUserKey(String pUserName, String pSetting) {
        // For user "bob" and setting "x" this gives "USER_SETTING_bob_x". The name and setting are
        // joined with "_" without escaping, so an underscore in either can make two pairs map to
        // the same key.
        return "USER_SETTING_" + pUserName + "_" + pSetting;
    }


    /**
     * Makes sure a key can be used in a settings file. Shall in runtime not be used explicitly.
     *
     * @param pSetting      Name of the setting
     * @return A key
     */
    private static String getAppKey(String pSetting) {
        // The prefix keeps application keys apart from user keys in the same file.
        return "APP_SETTING_" + pSetting;
    }


    /**
     * Get the value of a user setting.
     *
     * @param pUserName
     *            Name of the user to fetch setting for
     * @param pSetting
     *            Name of the setting
     * @param pDefaultValue
     *            Default value for the setting
     * @return Value of seeting. Else default value
     */
    public static String getUserSetting(final String pUserName, final String pSetting,
        final String pDefaultValue) {
        if (!aLoaded) {
            loadSettings();
        }

        return aSettings.getProperty(getUserKey(pUserName, pSetting), pDefaultValue);
    }


    /**
     * Saves the value of a specific setting for a user
     *
     * @param pUserName     Name of the user to fetch setting for
     * @param pSetting      Name of the setting
     * @param pValue        Value of the setting
     */
    public static void setUserSetting(final String pUserName, final String pSetting,
        final String pValue) {
        if (!aLoaded) {
            loadSettings();
        }

        // Properties is a Hashtable, so a null value makes put throw.
        aSettings.put(getUserKey(pUserName, pSetting), pValue);
        saveSettings();
    }


    /**
     * Removes all settings associated in the settings file with specified user.
     *
     * @param pUserName
     *            Name of the user
     */
    public static void removeAllSettingsForUser(final String pUserName) {
        if (!aLoaded) {
            loadSettings();
        }
        // An empty setting gives the prefix "USER_SETTING_bob_". That prefix also matches keys of
        // a user whose name starts with "bob_", so their settings are removed as well.
        String userPrefix = getUserKey(pUserName, "");
        // Removing through the iterator avoids a ConcurrentModificationException on the key set.
        Iterator<Object> i = aSettings.keySet().iterator();
        while (i.hasNext()) {
            // The cast assumes every key is a String, which holds while keys are only added
            // through this class or loaded from the file.
            String key = (String) i.next();
            if (key.startsWith(userPrefix)) {
                i.remove();
            }
        }
        saveSettings();
    }

    /**
     * Get value of a specific application setting
     *
     * @param pSetting      Name of the setting
     * @param pDefaultValue Default value
     * @return Default value or value of the setting
     */
    protected static String getApplicationSetting(final String pSetting, final String pDefaultValue) {
        if (!aLoaded) {
            loadSettings();
        }

        return aSettings.getProperty(getAppKey(pSetting), pDefaultValue);
    }


    /**
     * Set value of a setting
     *
     * @param pSetting      Name of the setting
     * @param pValue        new Value
     */
    protected static void setApplicationSetting(final String pSetting, final String pValue) {
        if (!aLoaded) {
            loadSettings();
        }

        aSettings.put(getAppKey(pSetting), pValue);
        saveSettings();
    }

    /**
     * Removes a setting
     *
     * @param pSetting Name of the setting to be removed.
     */
    public static void removeApplicationSetting(final String pSetting) {
        if (!aLoaded) {
            loadSettings();
        }

        aSettings.remove(getAppKey(pSetting));
        saveSettings();
    }

    /** @return if the settings has been loaded */
    public static boolean isLoaded() {
        return aLoaded;
    }

}
