/*
 * Holds the configuration attribute keys that the service logics use to fetch their TessFile
 * inputs, plus names passed on to the utilities.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm7227t;

/**
 * Constants specific for this project.
 */
public class S1MSM7227TConstants {

    static final String TA = "cTA";
    static final String TA_FLASH_STARTUP_SHUTDOWN_RESULT = "cTA_FLASH_STARTUP_SHUTDOWN_RESULT";
    static final String LOADER = "cLOADER";
    static final String S1BOOT = "cS1_BOOT";
    static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";
    static final String APPSW = "cAPP_SW";
    static final String FSP = "cFSP";
    static final String MSCDF = "cMS_CDF";
    static final String ELABEL = "cE_LABEL";

    /**
     * These are passed to the utilities as tag or image names rather than used to look up
     * attributes.
     */
    static final String SIMLOCK = "SIMLOCK";
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    static final String UPDATE_XML_NOERASE = "NOERASE";
}
