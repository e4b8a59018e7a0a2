package com.velnenor.swup.ma.client.bundle.update.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Register Error Codes for the Generic Update
 */
public enum BundleUpdateErrorCodes implements ErrorCode {

	/**
	 * Checked Update Plan
	 */
	EC_D8_001,

	/**
	 * Bundle failed to start during update
	 */
	EC_D8_002,

	/**
	 * Bundle failed to stop during update
	 */
	EC_D8_003,

	/**
	 * Unknown bundle update failed
	 */
	EC_D8_004,

	/**
	 * Bundle not found
	 */
	EC_D8_005,

	/**
	 * Bundle file is not valid
	 */
	EC_D8_006,

	/**
	 * Bundle installation of file failed
	 */
	EC_D8_007
}
