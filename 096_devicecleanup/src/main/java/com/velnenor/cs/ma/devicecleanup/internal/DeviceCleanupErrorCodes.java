package com.velnenor.cs.ma.devicecleanup.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Error codes used by device cleanup.
 * 
 */
public enum DeviceCleanupErrorCodes implements ErrorCode {

    /**
     * Generically reserved number for a potential problem with device cleanup.
     */
    EC_D2_800;

}
