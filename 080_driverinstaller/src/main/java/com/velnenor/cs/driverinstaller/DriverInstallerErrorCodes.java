package com.velnenor.cs.driverinstaller;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Error Codes used in Implementation driver installer.
 */
public enum DriverInstallerErrorCodes implements ErrorCode
{
    /**
     * Codes 007 to 009 are logged by DriverInstallerHelper when the installer service cannot be
     * found.
     */
    EC_D2_000,
    EC_D2_001,
    EC_D2_002,
    EC_D2_003,
    EC_D2_004,
    EC_D2_005,
    EC_D2_006,
    /** Service unavailable, returning false. */
    EC_D2_007,
    /** Service unavailable, returning error. */
    EC_D2_008,
    /** Service unavailable, returning error. */
    EC_D2_009,
    EC_D2_010,
    EC_D2_011

}
