package com.velnenor.swup.device.io.s1.servicelogic.mt6752;

/**
 * Constants for the S1
 */
public final class S1MT6752Constants {

    /**
     * Section names and attribute keys for where to find which files in the ServiceFiles.xml
     * structure.
     */

    static final String LOADER = "cLOADER";

    /**
     * Attribute keys used to look up ServiceFile entries in the service config, for example APPSW
     * and FSP when tag values are collected.
     */
    static final String APPSW = "cAPP_SW";

    static final String FSP = "cFSP";

    static final String MSCDF = "cMS_CDF";

    static final String ELABEL = "cE_LABEL";

    static final String TA = "cTA";

    /**
     * Xml tag for the simlock files
     */
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";

    /**
     * Xml tag for the system partition image files
     */
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";

    /**
     * Xml tag for the noerase files
     */
    static final String UPDATE_XML_NOERASE = "NOERASE";

    /**
     * Xml tag for the boot files
     */
    static final String UPDATE_XML_BOOT = "BOOT";

    /**
     * Xml tag for the secro files
     */
    static final String UPDATE_XML_SECRO = "SECRO";

    /**
     * Xml tag for the preloader files
     */
    static final String UPDATE_XML_PRELOADER = "PRELOADER";

    /**
     * Hidden constructor to prevent instantiation
     */
    private S1MT6752Constants() {
    }
}
