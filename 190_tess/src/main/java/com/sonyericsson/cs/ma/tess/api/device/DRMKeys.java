package com.sonyericsson.cs.ma.tess.api.device;

/**
 * The DRM keys that can be read from the identification of a device. The name of each constant is
 * the name of the identifier that holds the value.
 */
public enum DRMKeys {

    /**
     * The DRM keys installed on the device, e.g. "SEMC + CMLA", or "None".
     */
    DRMKEY
}
