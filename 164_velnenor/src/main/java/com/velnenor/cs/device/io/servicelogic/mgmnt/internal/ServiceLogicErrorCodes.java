package com.velnenor.cs.device.io.servicelogic.mgmnt.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * All error code list exclusively for ServiceLogic related bundles verticals.
 *
 */
public enum ServiceLogicErrorCodes implements ErrorCode {
	/* Download and Update related error codes*/
    
	/**
     * Error when trying to access non-existing bundle update.
     */
    EC_D8_001,
    
    /**
     * Download interrupted.
     */
    EC_D8_002,

    /**
     * Downloading of an update is currently under way.
     */
    EC_D8_003,

    /**
     * Operation only works with existing updates.
     */
    EC_D8_004,
    
    /**
     * Thrown when resource cannot be found, example bundle resource when stopping a bundle
     */
    EC_D8_005,
    
    
    
	
}
