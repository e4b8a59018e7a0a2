package com.velnenor.cs.device.io.mgmnt.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Device management error codes.
 */
public enum DeviceMgmntErrorCodes implements ErrorCode { EC_D7_001, EC_D7_002, EC_D7_003 }
