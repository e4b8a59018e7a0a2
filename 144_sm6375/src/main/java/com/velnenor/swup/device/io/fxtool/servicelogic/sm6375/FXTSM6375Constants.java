/*
 * Holds string constants for the SM6375 service logics; the private constructor keeps the class
 * from being instantiated.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

public final class FXTSM6375Constants {

    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";

    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";

    static final String UPDATE_XML_NOERASE = "NOERASE";

    static final String UPDATE_XML_FACTORYONLY = "FACTORY_ONLY";

    static final String UPDATE_XML_BOOT = "BOOT";

    static final String UPDATE_XML_CARRIER = "CARRIER";

    static final String UPDATE_XML_RESETNONSECUREADB = "RESETNONSECUREADB";

    static final String UPDATE_XML_BUILDPROPS = "BUILDPROPS";

    static final String MULTI_SELECT_MESSAGE = "Please select color of the connected device.";

    /**
     * Command string passed to setActivePartition in FXTSM6375Cust, which makes slot a the active
     * slot near the end of customization.
     */
    static final String SET_ACTIVE_SLOT_A = "TYPE=\"SET_ACTIVE_SLOT\";SLOT=\"a\";";

    private FXTSM6375Constants() {
        //private constructor
    }
}
