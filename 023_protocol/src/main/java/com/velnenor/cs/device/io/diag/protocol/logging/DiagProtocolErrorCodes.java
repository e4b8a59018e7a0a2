package com.velnenor.cs.device.io.diag.protocol.logging;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * The error codes emitted from the Diag Protocol plugin.
 *
 */
public enum DiagProtocolErrorCodes implements ErrorCode
{
}
