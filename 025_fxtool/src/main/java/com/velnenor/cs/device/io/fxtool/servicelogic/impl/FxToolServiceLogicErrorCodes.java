package com.velnenor.cs.device.io.fxtool.servicelogic.impl;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Error codes passed to the logger by the FxTool service logic utilities.
 */
enum FxToolServiceLogicErrorCodes implements ErrorCode {

    /**
     * A tag holding a zip file name has an empty value.
     */
    EC_D9_003,

    /**
     * Boot is not updated, no applicable boot configuration was found for the device.
     */
    EC_D9_004,

    /**
     * Boot is not updated, the boot delivery meta data could not be parsed.
     */
    EC_D9_005,

    /**
     * A TA unit read for the RCA diagnostics was null or empty.
     */
    EC_D9_007,

    /**
     * RCA diagnostics are not stored, the RCA data collection service is not configured.
     */
    EC_D9_014,

    /**
     * RCA diagnostics are not stored, the RCA storage has reached its max size.
     */
    EC_D9_015;
}
