package com.velnenor.swup.device.io.s1.servicelogic.mt6755SM30;

/**
 * This class contains constants that are shared among multiple services for S1/MT6755SM30.
 */
public final class S1MT6755SM30Constants {

    /** The update xml simlock. */
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";

    /** The update xml systempartitionimage. */
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    
    /** The update xml noerase. */
    static final String UPDATE_XML_NOERASE = "NOERASE";

    /** The update xml boot. */
    static final String UPDATE_XML_BOOT = "BOOT";

    /**
     * Private constructor so this holder of shared tag names is never instantiated.
     */
    private S1MT6755SM30Constants() {
        // Hide constructor
    }
}
