/*
 * Error code that DFU identification logs for an unknown SEMCIC size.
 */
package com.velnenor.cs.device.io.dfu.identification.logging;

import com.sonyericsson.cs.logging.ErrorCode;

public enum DFUIdentificationErrorCodes implements ErrorCode {
    EC_DA_000
}
