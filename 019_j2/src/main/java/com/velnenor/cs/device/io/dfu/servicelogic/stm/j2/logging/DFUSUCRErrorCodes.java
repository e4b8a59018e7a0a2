package com.velnenor.cs.device.io.dfu.servicelogic.stm.j2.logging;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Error code type for this bundle's logging; it declares no constants.
 */
public enum DFUSUCRErrorCodes implements ErrorCode {
}
