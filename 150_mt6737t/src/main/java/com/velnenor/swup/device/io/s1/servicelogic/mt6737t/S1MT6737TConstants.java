package com.velnenor.swup.device.io.s1.servicelogic.mt6737t;

/**
 * Defines needed constants.
 */
public final class S1MT6737TConstants
{
    /**
     * Tag names looked up in update XML through getTagValues.
     */
    public static final String UPDATE_XML_SIMLOCK = "SIMLOCK";

    public static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";

    public static final String UPDATE_XML_NOERASE = "NOERASE";

    public static final String UPDATE_XML_BOOT = "BOOT";

    private S1MT6737TConstants()
    {
        // Private Constructor as these constants should not be instantiated
    }

}
