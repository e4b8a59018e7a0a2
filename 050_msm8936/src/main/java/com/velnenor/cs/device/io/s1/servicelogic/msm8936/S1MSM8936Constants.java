/*
 * Holds the string keys the MSM8936 service logics share: the c-prefixed names select service-file
 * attributes in the configuration, and the UPDATE_XML_ values are tags used to choose files to
 * exclude.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8936;

/**
 * Constants used for S1 MSM8936.
 */
public final class S1MSM8936Constants
{
    /**
     * Hide constructor, not meant for callers.
     */
    private S1MSM8936Constants()
    {
    }

    static final String LOADER = "cLOADER";
    static final String APPSW = "cAPP_SW";
    static final String FSP = "cFSP";
    static final String MSCDF = "cMS_CDF";
    static final String ELABEL = "cE_LABEL";
    static final String TA = "cTA";
    /**
     * Refurbish excludes FSP files carrying this tag.
     */
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    static final String UPDATE_XML_NOERASE = "NOERASE";
    static final String UPDATE_XML_BOOT = "BOOT";
    static final String UPDATE_XML_B2B = "B2B";

}
