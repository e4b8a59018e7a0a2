package com.velnenor.cs.device.io.dfu.servicelogic.stm32f437xx.logging;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Error codes for the DFU SUCR service logic.
 */
public enum DFUSUCRErrorCodes implements ErrorCode {
    /**
     * The enum has no constants; the semicolon allows members to be added later.
     */
    ;
}
