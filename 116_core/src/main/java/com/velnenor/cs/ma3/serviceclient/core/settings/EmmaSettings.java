package com.velnenor.cs.ma3.serviceclient.core.settings;

/**
 * An interface for getting and setting settings.
 */
public interface EmmaSettings {

    /**
     * Gets the value of a setting.
     * 
     * @param theKey
     *            the key of the property
     * @return the value of the property, or null if the key does not exist
     */
    String getSetting(String theKey);

    /**
     * Gets the value of a setting. May return a default value.
     * 
     * @param theKey
     *            the key of the property
     * @param theDefault
     *            the default value (if no value exists)
     * @return the value of the property, or the default value if the property does not exist
     */
    String getSetting(String theKey, String theDefault);

    /**
     * Sets the value of a setting.
     * 
     * @param theKey
     *            the key of the property
     * @param theValue
     *            the value to save
     */
    void setSetting(String theKey, String theValue);

    /**
     * Removes the value of a setting.
     * 
     * @param theKey
     *            the key of the property
     */
    void removeSetting(String theKey);

}
