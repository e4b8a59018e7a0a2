package com.velnenor.cs.device.io.s1.servicelogic.apq8064;

/**
 * Constants used for APQ8064. Contains the names of the service files.
 */
public class S1APQ8064Constants {

    /**
     * Loader service file.
     */
    static final String LOADER = "cLOADER";

    /**
     * S1 Boot service file.
     */
    static final String S1BOOT = "cS1_BOOT";

    /**
     * S1 Boot Config service file.
     */
    static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";

    /**
     * App SW service file.
     */
    static final String APPSW = "cAPP_SW";

    /**
     * FSP service file.
     */
    static final String FSP = "cFSP";

    /**
     * MS CDF service file.
     */
    static final String MSCDF = "cMS_CDF";

    /**
     * E-label service file.
     */
    static final String ELABEL = "cE_LABEL";

    /**
     * TA file service file.
     */
    static final String TA = "cTA";

    /**
     * Enable QxDM service file.
     */
    static final String QXDM_ENABLE = "QxDM_ENABLE";

    /**
     * Disable QxDM service file.
     */
    static final String QXDM_DISABLE = "QxDM_DISABLE";

    /**
     * 'SIMLOCK' update.xml node placeholder for signature.
     */
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";

    /**
     * 'SYSTEMPARTITIONIMAGE' update.xml node placeholder for system signature.
     */
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE =
            "SYSTEMPARTITIONIMAGE";

    /**
     * 'NOERASE' update.xml node placeholder for keep data.
     */
    static final String UPDATE_XML_NOERASE = "NOERASE";

    /**
     * 'BOOT' update.xml node placeholder for boot update.
     */
    static final String UPDATE_XML_BOOT = "BOOT";

    /**
     * 'B2B' update.xml node placeholder for b2b update.
     */
    static final String UPDATE_XML_B2B = "B2B";

    /**
     * 'RESET_STARTUP_FLAG' the key of the boolean value that states if startup flag should be reset.
     */
    static final String RESET_STARTUP_FLAG = "cRESET_STARTUP_FLAG";

    /**
     * 'RESET_CUSTOMIZATION_SELECTOR_FILE' the key of the service type associated
     * 'Reset customization selector file' service file.
     */
    static final String RESET_CUSTOMIZATION_SELECTOR_FILE =
            "cRESET_CUSTOMIZATION_SELECTOR_FILE";

}
