/*
 * Callback for the text reports PreferenceDefaults sends while merging keys.
 */
package com.velnenor.cs.osgi.preferences;

public interface PreferenceMergeListener {
    void inform(String message);
}
