/*
 * Defines the EC-A4 error codes as enum constants that implement the logging library's ErrorCode
 * interface, so each can be used where an ErrorCode is expected.
 */
package com.velnenor.cs.ma.fc.device.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * EC-A4-...
 *
 */
public enum DeviceErrorCodes implements ErrorCode {

    /**
     * Constants are listed in ascending suffix order; inserting or reordering them changes each
     * later constant's ordinal().
     */
    EC_A4_010, EC_A4_040, EC_A4_041, EC_A4_044,
    EC_A4_046, EC_A4_048, EC_A4_04D, EC_A4_04F,
    EC_A4_051, EC_A4_05A, EC_A4_05B, EC_A4_05F,
    EC_A4_060, EC_A4_063, EC_A4_068, EC_A4_06D,
    EC_A4_06F, EC_A4_070, EC_A4_071, EC_A4_073,
    EC_A4_076, EC_A4_077, EC_A4_079, EC_A4_07A,
    EC_A4_07B, EC_A4_07E, EC_A4_084, EC_A4_088,
    EC_A4_099, EC_A4_111, EC_A4_11C, EC_A4_11D,
    EC_A4_11E

}
