/*
 * Holds the component attribute keys and update tag names that the MT6589 service logics look up
 * in the service configuration.
 */
package com.velnenor.cs.device.io.s1.servicelogic.mt6589;

/**
 * Constants for the S1 service logic used with MT6589.
 */
public class S1MT6589Constants {

    /**
     * Component keys; APPSW and FSP are passed to serviceConfig.getAttribute with TessFile.class
     * to fetch the matching file.
     */
    static final String LOADER = "cLOADER";
    static final String S1BOOT = "cS1_BOOT";
    static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";
    static final String APPSW = "cAPP_SW";
    static final String FSP = "cFSP";
    static final String MSCDF = "cMS_CDF";
    static final String ELABEL = "cE_LABEL";
    static final String TA = "cTA";

    /**
     * Tag names passed to getTagValues to pick which entries of a component's tags are sent.
     */
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    static final String UPDATE_XML_NOERASE = "NOERASE";
    static final String UPDATE_XML_BOOT = "BOOT";
    static final String UPDATE_XML_IGNORE = "IGNORE";

    static final String RESET_STARTUP_FLAG = "cRESET_STARTUP_FLAG";
}
