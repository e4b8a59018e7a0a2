package com.velnenor.cs.devicemanager;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Each constant is an ErrorCode passed to the logger; A06 to A10 are logged by DeviceManagerHelper
 * when the service lookup yields nothing.
 */
@SuppressWarnings({"PMD.LongVariable","PMD.CommentSize"})
public enum DeviceManagerErrorCodes implements ErrorCode {

    EC_D2_A00,
    EC_D2_A01,
    EC_D2_A02,
    EC_D2_A03,
    EC_D2_A04,
    EC_D2_A05,
    /** Service unavailable in is64BitOS. */
    EC_D2_A06,
    /** Service unavailable in getUniqueDeviceIds. */
    EC_D2_A07,
    /** Service unavailable in countDeviceInstances. */
    EC_D2_A08,
    /** Service unavailable in getDeviceInstanceInfo. */
    EC_D2_A09,
    /** Service unavailable in waitForPendingInstallEvents. */
    EC_D2_A10
    ;

}
