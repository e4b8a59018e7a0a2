/*
 * Error codes for logging; the helper's warnings use EC_D2_507 through EC_D2_509.
 */
package com.velnenor.cs.deviceremover;

import com.sonyericsson.cs.logging.ErrorCode;

public enum DeviceRemoverErrorCodes implements ErrorCode {
EC_D2_501,
EC_D2_502,
EC_D2_503,
EC_D2_504,
EC_D2_505,
EC_D2_506,
EC_D2_507,
EC_D2_508,
EC_D2_509;
}
