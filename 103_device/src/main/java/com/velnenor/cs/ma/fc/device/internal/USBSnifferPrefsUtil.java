/*
 * Reads the sniffer settings from the preference storage service, fresh on every call. isEnabled
 * needs both the flag and a usable output path, so a true result means getOutputFile returns a
 * file.
 */
package com.velnenor.cs.ma.fc.device.internal;

import com.velnenor.cs.ma.fc.device.preferences.DevicePreferences;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.io.File;

class USBSnifferPrefsUtil {

    private final PreferenceStorage aPreferenceStore;

    USBSnifferPrefsUtil() {
        this.aPreferenceStore = PreferenceStorageProvider.getStorageService();
    }

    boolean isEnabled() {
        return aPreferenceStore.getBooleanValue(DevicePreferences.SNIFFER_ENABLED)
                && getOutputFile() != null;
    }

    boolean isHexFormat() {
        return aPreferenceStore.getBooleanValue(DevicePreferences.SNIFFER_OUTPUT_HEX);
    }

    File getOutputFile() {
        String pathFile = aPreferenceStore
                .getStringValue(DevicePreferences.SNIFFER_OUTPUT_FILE);
        File file = null;

        // A null or empty path gives null instead of a File.
        if (pathFile != null && !pathFile.isEmpty()) {
            file = new File(pathFile);
        }
        return file;
    }
}
