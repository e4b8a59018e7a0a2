package com.velnenor.cs.device.io.gfi.protocol.logging;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Error codes for the GFI protocol.
 */
public enum GFIErrorCodes implements ErrorCode {

//@formatter:off

	// GFI Identifier Parser
	EC_F9_C00, EC_F9_C01, EC_F9_C02,

	// GFI Communication helper
	EC_F9_C03, EC_F9_C04, EC_F9_C05, EC_F9_C06, EC_F9_C07, EC_F9_C08, EC_F9_C09, EC_F9_C0A, EC_F9_C0B;

	//@formatter:on

}
