package com.velnenor.cs.ma3.updateservice.memento;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

import java.io.IOException;

/**
 * UpdateService preference store, see PreferenceStoreFactory for retrieving
 * an instance of this.
 *
 */
public interface PreferenceStore {

    /**
     * Saves the current preferences.
     *
     * @throws IOException If unable to save the preferences.
     */
    void save() throws IOException;

    /**
     * Retrieves the preference for the supplied key.
     *
     * @param key The key for which the preference will be retrieved.
     * @return The retrieved preference, or the default value as defined by
     *         the supplied key if no preference exist.
     */
    String get(PreferenceKey<String> key);

    /**
     * Adds a preference.
     *
     * @param key The key for which the preference will be stored.
     * @param value The preference to store.
     */
    void put(PreferenceKey<String> key, String value);

}
