/*
 * Holds the string keys shared by the MSM8974AB service logic classes. These include attribute
 * names used to fetch service files from the service config, such as FSP in the customize service,
 * and paired on and off values for QxDM, diag and the hidden menu. It also holds tag names that
 * are read from update XML, such as CELL_NETWORK_RADIO_OFF. The fields are package-private and the
 * constructor is private, so the class is used only as a holder of constants.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8974ab;

/**
 * This class contains all constants used in MSM8974AB service logic.
 */

public class S1MSM8974ABConstants {


    // Service file attribute names
    static final String LOADER = "cLOADER";
    static final String S1BOOT = "cS1_BOOT";
    static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";
    static final String APPSW = "cAPP_SW";
    static final String FSP = "cFSP";
    static final String MSCDF = "cMS_CDF";
    static final String ELABEL = "cE_LABEL";
    /**
     * The attribute names above are passed to ExecutingServiceConfig.getAttribute; changing a
     * value changes which service file is looked up.
     */
    static final String TA = "cTA";

    // QxDM constants
    static final String QXDM_ENABLE = "QxDM_ENABLE";
    /**
     * The enable and disable values come as pairs; each pair shares a prefix so they can be
     * matched up.
     */
    static final String QXDM_DISABLE = "QxDM_DISABLE";

    // Diag constants
    static final String DIAG_ON = "DIAG_ON";
    static final String DIAG_OFF = "DIAG_OFF";

    // Hidden menu constants
    static final String HIDDEN_MENY_ON = "HIDDEN_MENY_ON";
    static final String HIDDEN_MENY_OFF = "HIDDEN_MENY_OFF";

    // Update XML tag names.
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    static final String UPDATE_XML_NOERASE = "NOERASE";
    static final String UPDATE_XML_BOOT = "BOOT";
    static final String UPDATE_XML_B2B = "B2B";
    static final String UPDATE_XML_RESETNVRAM = "RESETNVRAM";
    /**
     * Used by the customize service to pick values from the FSP service file when the cell network
     * radio is not disabled.
     */
    static final String UPDATE_XML_CELL_NETWORK_RADIO_OFF = "CELL_NETWORK_RADIO_OFF";

    /**
     * Private and empty, so no instance is ever made; only the static fields are used.
     */
    private S1MSM8974ABConstants() {

    }

}
