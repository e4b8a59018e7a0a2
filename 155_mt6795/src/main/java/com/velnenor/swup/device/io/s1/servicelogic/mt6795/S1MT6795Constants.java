/*
 * Holds package-private string constants shared by the mt6795 services. The file-type keys name
 * ServiceFile attributes read from the config, and the block names are passed to getTagValues to
 * choose which tag values are collected.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6795;

/**
 * Defines constants used by the mt6795 service logic implementations.
 */
public final class S1MT6795Constants {

    // File types
    static final String LOADER = "cLOADER";
    static final String APPSW = "cAPP_SW";
    static final String FSP = "cFSP";
    static final String MSCDF = "cMS_CDF";
    static final String ELABEL = "cE_LABEL";
    static final String TA = "cTA";

    // Blocks
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    static final String UPDATE_XML_NOERASE = "NOERASE";
    static final String UPDATE_XML_BOOT = "BOOT";
    static final String UPDATE_XML_SECRO = "SECRO";
    static final String UPDATE_XML_PRELOADER = "PRELOADER";

    /**
     * A private constructor means no instances can be created; the class only carries constants.
     */
    private S1MT6795Constants() {
    }
}
