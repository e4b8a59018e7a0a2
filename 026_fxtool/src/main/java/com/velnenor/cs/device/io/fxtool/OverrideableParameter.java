package com.velnenor.cs.device.io.fxtool;

/**
 * Overridable parameters of the TA file.
 */
public enum OverrideableParameter {
    /** Emmc partition format on or off information */
    FORMAT,
    /**
     * The trailing semicolon leaves room for members to be added to the enum.
     */
    ;
}
