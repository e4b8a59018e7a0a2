/*
 * Represents the SmartWatch update platform, building file keys directly from the given value and
 * naming itself with the PLATFORM constant.
 */
package com.velnenor.cs.device.io.hw.platform.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.service.FileKey;

/**
 * Internal update platform for SmartWatch devices.
 */
public class SmartWatch implements InternalUpdatePlatform {

    /** Internal key identifying this platform. */
    private static final String PLATFORM = "SmartWatch";

    @Override
    public FileKey createFileKey(final String pValue) {
        // The conversion is the same as in the Android platform, so the two platforms differ only
        // in their key.
        return FileKey.valueOf(pValue);
    }


    @Override
    public KeyString getInternalUpdatePlatformKey() {
        return new KeyString(PLATFORM);
    }
}
