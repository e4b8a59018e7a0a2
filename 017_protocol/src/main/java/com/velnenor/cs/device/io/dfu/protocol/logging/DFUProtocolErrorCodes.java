package com.velnenor.cs.device.io.dfu.protocol.logging;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Logging error codes for the DFU protocol library.
 */
public enum DFUProtocolErrorCodes implements ErrorCode {

    /**
     * Identifier key not found when parsing identifiers.
     */
    EC_D5_000,

    /**
     * Missing delimiter between identifier key and value.
     */
    EC_D5_001,

    /**
     * Missing delimiter after value.
     */
    EC_D5_002,

    /**
     * HW platform value is mandatory.
     */
    EC_D5_003,

    /**
     * State not valid.
     */
    EC_D5_004,

    /**
     * DFUSuffix buffer is null.
     */
    EC_D5_005,

    /**
     * DFUSuffix buffer is of wrong size.
     */
    EC_D5_006,

    /**
     * DFUSuffix buffer is not SEMC specific.
     */
    EC_D5_007,

    /**
     * Error sending parallel data.
     */
    EC_D5_009,

    /**
     * Error in binary CRC calculation on device.
     */
    EC_D5_00A,

    /**
     * Error in transfer of internal CRC.
     */
    EC_D5_00B;
}
