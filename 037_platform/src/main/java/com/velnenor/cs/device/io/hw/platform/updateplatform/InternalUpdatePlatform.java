package com.velnenor.cs.device.io.hw.platform.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.service.FileKey;

/**
 * Identifies the platform of a device internally and creates file keys for
 * its update resources.
 */
public interface InternalUpdatePlatform {

    /**
     * Creates a {@link FileKey} that points to the given resource of this platform.
     *
     * @param pValue the resource identifier
     * @return a new {@link FileKey}
     */
    public FileKey createFileKey(final String pValue);


    /**
     * @return the internal key to identify this platform
     */
    public KeyString getInternalUpdatePlatformKey();
}
