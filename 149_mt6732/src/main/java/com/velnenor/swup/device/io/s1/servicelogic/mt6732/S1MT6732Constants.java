package com.velnenor.swup.device.io.s1.servicelogic.mt6732;

/**
 * Defines the constants used by the MT6732 service logic.
 *
 */
public final class S1MT6732Constants {
    // Service logic flash types
    static final String LOADER = "cLOADER";
    /**
     * Flash types are used as attribute keys when fetching service files from the config.
     */
    static final String APPSW = "cAPP_SW";
    static final String FSP = "cFSP";
    static final String MSCDF = "cMS_CDF";
    static final String ELABEL = "cE_LABEL";
    static final String TA = "cTA";

    // XML Tags
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
    /**
     * XML tag names whose values are read by getTagValues to build exclude lists.
     */
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    static final String UPDATE_XML_NOERASE = "NOERASE";
    static final String UPDATE_XML_BOOT = "BOOT";

    // Masks
    static final String MASK_PRELOADER = "preloader_s1sbl_*";
    /**
     * Masks are wildcard file patterns added to exclude lists so these files are not sent again
     * with the application software.
     */
    static final String MASK_SECRO = "secro*";

    private S1MT6732Constants() {

    }
}
