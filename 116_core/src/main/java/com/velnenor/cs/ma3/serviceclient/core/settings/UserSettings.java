package com.velnenor.cs.ma3.serviceclient.core.settings;

import com.google.common.base.Strings;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.uac.UACHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * A class for storing and loading the user's settings in a properties file.
 * The file is stored in the settings folder in the users directory in UAC, with the username as file name 
 */
public final class UserSettings extends EmmaSettingsBase implements EmmaSettings {

    /**
     * The logger of this class.
     */
    private static LoggerInterface LOGGER = LoggingHandler.createLogger();
    /**
     * Default path to where on the filesystem the settings should be stored.
     */
    private static final Path SETTINGS_PATH = Paths.get(new File(UACHelper.getInstance().getAppDataPath()).toString(),
            "settings");
    /**
     * This is a static singleton instance of the class.
     */
    private static UserSettings INSTANCE = null;


    /**
     * Constructs a new default EMMA settings object.
     * 
     * @param thePath
     *            A path to the file with saved settings
     */
    private UserSettings(Path thePath) {
        super(thePath);
    }

    /**
     * Return the singleton instance of this class for the given userName
     * @param userName the name of the user who will get the settings
     * @return the instance of {@link UserSettings} or null if userName is null/empty
     */
    public static UserSettings getInstance(String userName){
        // Null or empty names return null, and callers must check for it.
        if(Strings.isNullOrEmpty(userName))
            return null;
        // The user name goes straight into the file name, so each user has their own properties
        // file.
        final Path path = Paths.get(SETTINGS_PATH.toString(), userName + ".properties");
        synchronized(UserSettings.class){
            // Only one instance is held at a time. Asking for a different user replaces it and
            // reloads from disk, so an earlier reference for another user still points to that
            // user's file.
            if(INSTANCE == null ||! INSTANCE.aPath.equals(path)){
                INSTANCE = new UserSettings(path);
            }
            return INSTANCE;
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.velnenor.cs.ma3.serviceclient.core.settings.EmmaSettings#getSetting(java.lang.String)
     */
    @Override
    public String getSetting(String theKey) {
        return aProperties.getProperty(theKey);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velnenor.cs.ma3.serviceclient.core.settings.EmmaSettings#getSetting(java.lang.String,
     * java.lang.String)
     */
    @Override
    public String getSetting(String theKey, String theDefault) {
        return aProperties.getProperty(theKey, theDefault);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velnenor.cs.ma3.serviceclient.core.settings.EmmaSettings#setSetting(java.lang.String,
     * java.lang.String)
     */
    @Override
    public void setSetting(String theKey, String theValue) {
        aProperties.setProperty(theKey, theValue);
        // Every change is written to the file at once. For several keys, setSettings writes only
        // once.
        save();
    }
    /*
     * (non-Javadoc)
     * 
     * @see com.velnenor.cs.ma3.serviceclient.core.settings.EmmaSettings#removeSetting(java.lang.String)
     */
    @Override
    public void removeSetting(String theKey) {
        aProperties.remove(theKey);
        save();
    }
    /**
     * Remove all the settings for this user
     */
    public void removeAllSettings() {
        aProperties.clear();
        // The cleared state is saved first so the file matches memory even if the delete below
        // fails. After a successful delete, the file is gone and the instance holds no settings.
        save();
        try {
            Files.deleteIfExists(aPath);
        } catch (IOException e) {
            LOGGER.info("Failed to remove properties: " + e);
        }
    }
    /**
     * Sets a number of settings at once, also saved to file in one operation
     * @param settings the map of settings where the keys are the setting keys and the values are the setting values
     */
    public void setSettings(Map<String, String> settings) {
        // Properties rejects null keys or values, so a map containing nulls throws partway
        // through, after earlier entries were already set but before saving.
        settings.forEach((key, value) -> aProperties.setProperty(key, value));
        save();
    }
    
}
