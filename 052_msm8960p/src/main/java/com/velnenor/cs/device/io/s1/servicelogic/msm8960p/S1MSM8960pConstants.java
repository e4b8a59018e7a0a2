package com.velnenor.cs.device.io.s1.servicelogic.msm8960p;

/**
 * Constants to be used by the MSM8960p service logic implementation.
 */
public class S1MSM8960pConstants
{
    /**Loader file key */
    static final String LOADER = "cLOADER";

    /**BOOT file key */
    static final String S1BOOT = "cS1_BOOT";

    /**BOOT Config file key */
    static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";

    /**SW file key */
    static final String APPSW = "cAPP_SW";

    /**FSP file key */
    static final String FSP = "cFSP";

    /**MSCDF file key */
    static final String MSCDF = "cMS_CDF";

    /**ELABEL file key */
    static final String ELABEL = "cE_LABEL";

    /** TA file key */
    static final String TA = "cTA";

    /**SIMLOCK tag */
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";

    /**SYSTEMPARTITIONIMAGE tag */
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";

    /**NOERASE tag */
    static final String UPDATE_XML_NOERASE = "NOERASE";

    /**BOOT tag */
    static final String UPDATE_XML_BOOT = "BOOT";

    /** PERFORM_MAC_REWRITE key */
    static final String PERFORM_MAC_REWRITE = "cPERFORM_MAC_REWRITE";

    /** RESET_STARTUP_FLAG key */
    static final String RESET_STARTUP_FLAG = "cRESET_STARTUP_FLAG";
}
