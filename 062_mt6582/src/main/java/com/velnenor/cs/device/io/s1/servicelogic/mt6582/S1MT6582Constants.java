/*
 * Groups package-private string constants, so only classes in this package can read them; the
 * final class holds no state.
 */
package com.velnenor.cs.device.io.s1.servicelogic.mt6582;

/**
 * Constants for the S1 protocol
 */
public final class S1MT6582Constants {

    static final String LOADER = "cLOADER";

    static final String APPSW = "cAPP_SW";

    static final String FSP = "cFSP";

    static final String MSCDF = "cMS_CDF";

    static final String ELABEL = "cE_LABEL";
    
    static final String TA = "cTA";
    
    /**
     * These names carry no leading c, unlike the six values above.
     */
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
    
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    
    static final String UPDATE_XML_NOERASE = "NOERASE";
    
    static final String UPDATE_XML_BOOT = "BOOT";
    
    static final String UPDATE_XML_SECRO = "SECRO";
    
    static final String UPDATE_XML_PRELOADER = "PRELOADER";
    
    
    /**
     * A private constructor blocks instantiation.
     */
    private S1MT6582Constants() {
    }

}
