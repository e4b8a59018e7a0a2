package com.velnenor.cs.ma.domain.sw;

/**
 * Basic (non-nested) SW component types.
 * 
 *
 */
public enum BasicSWComponentType implements SWComponentType {
    /**
     * SW stored in flash.
     */
    APP_SW,
    
    /**
     * Mounted file system image.
     */
    FS,
    
    /**
     * Configuration data file in flash.
     */
    CDF
}
