package com.velnenor.cs.ma3.serviceclient.core.settings;

/**
 * Used to store an save application properties.
 * 
 */
public class ApplicationProperties {

    private static ApplicationProperties aInstance = null;

    /**
     * private constructor only to be called once.
     */
    private ApplicationProperties() {
    }

    /**
     * Used to fetch a global instance of application settings object. The aInstance object is
     * a lazily created singleton.
     * 
     * @return A Settings object that could be used to fetch and save settings.
     */
    public static synchronized ApplicationProperties getInstance() {

        // The check and the creation happen under the class lock, so concurrent first callers all
        // get the same instance.
        if (null == aInstance) {
            // If not found create a new instance
            aInstance = new ApplicationProperties();
        }

        return aInstance;

    }

    /**
     * Get value of a specific application setting
     * 
     * @param pSetting
     *            Name of the setting
     * @return Null or value of the setting
     */
    public String getSetting(String pSetting) {
        // This object holds no state of its own; every call goes through the shared settings in
        // SettingsHandler, so all instances see the same values.
        return SettingsHandler.getApplicationSetting(pSetting, null);
    }

    /**
     * Get value of a specific application setting
     * 
     * @param pSetting
     *            Name of the setting
     * @param pDefaultValue
     *            Default value
     * @return Default value or value of the setting
     */
    public String getSetting(String pSetting, String pDefaultValue) {
        return SettingsHandler.getApplicationSetting(pSetting, pDefaultValue);
    }

    /**
     * Set value of a setting
     * 
     * @param pSetting
     *            Name of the setting
     * @param pValue
     *            new Value
     */
    public void setSetting(String pSetting, String pValue) {
        // Each set writes the whole settings file to disk immediately.
        SettingsHandler.setApplicationSetting(pSetting, pValue);
    }

}
