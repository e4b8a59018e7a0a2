/*
 * Enumerates protocol error codes as constants usable wherever the logging ErrorCode type is
 * expected.
 */
package com.velnenor.cs.device.io.generic.protocol;

import com.sonyericsson.cs.logging.ErrorCode;

public enum ProtocolErrorCodes implements ErrorCode {

	EC_F4_004,
	EC_F4_005,
	EC_F4_006,
	EC_F4_00B,
	EC_F4_019,
	EC_F4_01A,
	EC_F4_01B,
	EC_F4_01F,
	EC_F4_020;

}
