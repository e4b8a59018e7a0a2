/*
 * Holds tag names that service logic in this package passes to getTagValues to select CRC values
 * from update files; the private constructor prevents instances.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755;

/**
 * S1MT6755 service logic constants.
 */
public final class S1MT6755Constants {

    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    static final String UPDATE_XML_NOERASE = "NOERASE";
    static final String UPDATE_XML_BOOT = "BOOT";

    private S1MT6755Constants() {
    }

}
