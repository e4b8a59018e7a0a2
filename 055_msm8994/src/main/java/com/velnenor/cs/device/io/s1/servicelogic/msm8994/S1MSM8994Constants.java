/*
 * Holds package-private string constants shared by the S1 MSM8994 service logics. Cust uses FSP as
 * the attribute key for a ServiceFile and UPDATE_XML_CELL_NETWORK_RADIO_OFF as a tag filter.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8994;

/**
 * Constants class used for S1-msm8994 service logics
 */
public final class S1MSM8994Constants {

    /**
     * Service file attribute keys; FSP is read through config.getAttribute in Cust.
     */
    static final String LOADER = "cLOADER";
    static final String APPSW = "cAPP_SW";
    static final String FSP = "cFSP";
    static final String MSCDF = "cMS_CDF";
    static final String ELABEL = "cE_LABEL";
    static final String TA = "cTA";

    static final String DIAG_ON = "DIAG_ON";
    static final String DIAG_OFF = "DIAG_OFF";
    static final String SET_HW_COLOR_ID = "SET_HW_COLOR_ID";

    /**
     * Tag names; Cust filters FSP tag values with UPDATE_XML_CELL_NETWORK_RADIO_OFF.
     */
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    static final String UPDATE_XML_NOERASE = "NOERASE";
    static final String UPDATE_XML_BOOT = "BOOT";
    static final String UPDATE_XML_B2B = "B2B";
    static final String UPDATE_XML_CARRIER = "CARRIER";
    static final String UPDATE_XML_RESETNVRAM = "RESETNVRAM";
    static final String UPDATE_XML_RESETNONSECUREADB = "RESETNONSECUREADB";
    static final String UPDATE_XML_CELL_NETWORK_RADIO_OFF = "CELL_NETWORK_RADIO_OFF";

    static final String MULTI_SELECT_MESSAGE = "Please select color of the " +
            "connected device.";

    /**
     * Private so the class is never instantiated.
     */
    private S1MSM8994Constants() {
        // Empty
    }
}
