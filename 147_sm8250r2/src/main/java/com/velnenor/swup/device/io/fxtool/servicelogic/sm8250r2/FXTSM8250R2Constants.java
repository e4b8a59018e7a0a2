package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250r2;

/**
 * Constants for FXTSM8250R2 service logic.
 */
public final class FXTSM8250R2Constants {
    /** Update.xml simlock in transfer list. */
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
    /** Update.xml system partition image in transfer list. */
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    /** Update.xml no erase in transfer list. */
    static final String UPDATE_XML_NOERASE = "NOERASE";
    /** Update.xml FACTORYONLY */
    static final String UPDATE_XML_FACTORYONLY = "FACTORY_ONLY";
    /** Update.xml boot in transfer list. */
    static final String UPDATE_XML_BOOT = "BOOT";
    /** Update.xml carrier in transfer list. */
    static final String UPDATE_XML_CARRIER = "CARRIER";
    /** Update.xml reset non secure adb in transfer list. */
    static final String UPDATE_XML_RESETNONSECUREADB = "RESETNONSECUREADB";
    /** Multi select message. */
    static final String MULTI_SELECT_MESSAGE = "Please select color of the connected device.";
    /** Update.xml build properties in transfer list. */
    static final String UPDATE_XML_BUILDPROPS = "BUILDPROPS";
    /** Set active slot to <b>a</b>. */
    static final String SET_ACTIVE_SLOT_A = "TYPE=\"SET_ACTIVE_SLOT\";SLOT=\"a\";";

    /** Private constructor because of "helper class". */
    private FXTSM8250R2Constants() {
    }
}
