/*
 * Declares the error-code constants as an enum implementing the logging library's ErrorCode
 * interface; the constants carry no fields or methods, so each is identified only by its name.
 */
package com.velnenor.cs.ma.download.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Enum of the error codes used in this module.
 */
public enum DownloadErrorCodes implements ErrorCode {
	EC_A6_000,
	EC_A6_001,
	EC_A6_002,
	EC_A6_003,
	EC_A6_004,
	EC_A6_005,
	EC_A6_006,
	EC_A6_007,
	EC_A6_008,
	EC_A6_009,
	EC_A6_00A,
	EC_A6_00B,
	EC_A6_00C,
	EC_A6_00D,
	EC_A6_00E,
	EC_A6_00F,
	EC_A6_010,
	EC_A6_011,	
	EC_A6_B00,
	EC_A6_B01,
	EC_A6_B02,
	EC_A6_B03,
	EC_A6_B04,
	EC_A6_B05,
	EC_A6_B06,
	EC_A6_BA0,
	EC_A6_BA1,
	EC_A6_BA2,
	EC_A6_BA3,
	EC_A6_BA4,
	EC_A6_BA5;
}
