/*
 * Package-private names for this platform's service logics; for example, FSP keys the FSP file
 * attribute and UPDATE_XML_SIMLOCK is the tag read from it in the refurbish service.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x26ff;

public class S1MSM8x26FFConstants {

    static final String LOADER = "cLOADER";
    static final String APPSW = "cAPP_SW";
    static final String FSP = "cFSP";
    static final String MSCDF = "cMS_CDF";
    static final String ELABEL = "cE_LABEL";
    static final String TA = "cTA";
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    static final String UPDATE_XML_NOERASE = "NOERASE";
    static final String UPDATE_XML_BOOT = "BOOT";
}
