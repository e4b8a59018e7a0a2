/*
 * Represents the Android update platform: it builds file keys straight from the given value and
 * identifies itself with the key "Android".
 */
package com.velnenor.cs.device.io.hw.platform.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.service.FileKey;

/**
 * Internal update platform for Android devices.
 */
public class Android implements InternalUpdatePlatform {

    @Override
    public FileKey createFileKey(final String pValue) {
        return FileKey.valueOf(pValue);
    }


    @Override
    public KeyString getInternalUpdatePlatformKey() {
        return new KeyString("Android");
    }
}
