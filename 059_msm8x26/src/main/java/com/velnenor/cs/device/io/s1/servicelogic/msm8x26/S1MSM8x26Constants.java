/*
 * Package-private string constants, so only classes in this same package can read them.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x26;

/**
 * Constants to make ServiceFile accesses easier
 */
public class S1MSM8x26Constants {
    /**
     * Each value puts a lowercase c before uppercase text and keeps underscores that the constant
     * name drops, so APPSW holds cAPP_SW.
     */
    static final String LOADER = "cLOADER";
    static final String APPSW = "cAPP_SW";
    static final String FSP = "cFSP";
    static final String MSCDF = "cMS_CDF";
    static final String ELABEL = "cE_LABEL";
    static final String TA = "cTA";

    /**
     * Each value equals its constant name without the UPDATE_XML_ prefix.
     */
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    static final String UPDATE_XML_NOERASE = "NOERASE";
    static final String UPDATE_XML_BOOT = "BOOT";

}
