package com.velnenor.cs.ma3.client.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * An implementation of the <code>ErrorCode</code> interface that describes the unique identifiers
 * for all error messages related specific to the <i>client-common</i> module.
 */
public enum ClientCommonErrorCodes implements ErrorCode {

	/** Error code for ErrorResponse from server. */
	EC_C3_000,
	/** Error code for not the expected response from server. */
	EC_C3_001,
	/** Error code for FilePresentationParseException in identifier wrong. */
	EC_C3_002,
	/** Error code for FilePresentationParseException in parameter wrong. */
	EC_C3_003,
}
