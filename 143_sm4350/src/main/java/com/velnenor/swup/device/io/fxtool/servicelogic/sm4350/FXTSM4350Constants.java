package com.velnenor.swup.device.io.fxtool.servicelogic.sm4350;

/**
 * This class contains constants needed by SM4350 platform
 */
public final class FXTSM4350Constants {

    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";

    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";

    static final String UPDATE_XML_NOERASE = "NOERASE";

    static final String UPDATE_XML_FACTORYONLY = "FACTORY_ONLY";

    static final String UPDATE_XML_BOOT = "BOOT";

    static final String UPDATE_XML_CARRIER = "CARRIER";

    static final String UPDATE_XML_RESETNONSECUREADB = "RESETNONSECUREADB";

    static final String UPDATE_XML_BUILDPROPS = "BUILDPROPS";

    static final String MULTI_SELECT_MESSAGE = "Please select color of the connected device.";

    /*
     * Command that sets slot a as the active slot
     */
    static final String SET_ACTIVE_SLOT_A = "TYPE=\"SET_ACTIVE_SLOT\";SLOT=\"a\";";

    /*
     * utility class
     */
    private FXTSM4350Constants() {
    }

}
