package com.velnenor.cs.device.io.s1.servicelogic.msm8974;

/**
 * Constant class with all interesting constants of S1MSM8974.
 */
public class S1MSM8974Constants
{
    // Some tags prepended by "c" character.
    /** The LOADER constant tag. */
    static final String LOADER = "cLOADER";
    
    /** The S1BOOT constant tag. */
    static final String S1BOOT = "cS1_BOOT";
    
    /** The S1BOOTCONFIG constant tag defined. */
    static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";
    
    /** The APPSW constant tag. */
    static final String APPSW = "cAPP_SW";
    
    /** The FSP constant tag. */
    static final String FSP = "cFSP";
    
    /** The MSCDF constant tag. */
    static final String MSCDF = "cMS_CDF";
    
    /** The ELABEL constant tag. */
    static final String ELABEL = "cE_LABEL";
    
    /** The TA constant tag. */
    static final String TA = "cTA";

    /** The QXDM_ENABLE constant tag defined. */
    static final String QXDM_ENABLE = "QxDM_ENABLE";
    
    /** The QXDM_DISABLE constant tag defined. */
    static final String QXDM_DISABLE = "QxDM_DISABLE";
    
    /** The SIMLOCK constant tag defined. */
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
    
    /** The SYSTEMPARTITIONIMAGE constant tag defined. */
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    
    /** The NOERASE constant tag defined. */
    static final String UPDATE_XML_NOERASE = "NOERASE";
    
    /** The BOOT constant tag defined. */
    static final String UPDATE_XML_BOOT = "BOOT";
    
    /** The B2B constant tag defined. */
    static final String UPDATE_XML_B2B = "B2B";
    
}
