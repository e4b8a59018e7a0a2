/*
 * Holds shared string constants for the SM8250 services: update XML tag names, a user prompt and
 * an active-slot command.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250;

/**
 * Constants that common for services implemented for EDO.
 */
public final class FXTSM8250Constants
{
    /**
     * Tag names used in update XML descriptors; the ETS service passes several of them to
     * getTagValues to find the files it skips.
     */
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";

    static final String UPDATE_XML_NOERASE = "NOERASE";
    static final String UPDATE_XML_FACTORYONLY = "FACTORY_ONLY";
    static final String UPDATE_XML_BOOT = "BOOT";
    static final String UPDATE_XML_CARRIER = "CARRIER";
    static final String UPDATE_XML_RESETNONSECUREADB = "RESETNONSECUREADB";
    static final String UPDATE_XML_BUILDPROPS = "BUILDPROPS";

    /**
     * Prompt shown when the user must choose the colour of the connected device.
     */
    static final String MULTI_SELECT_MESSAGE = "Please select color of the connected device.";

    /**
     * Command string that Cust and ETS pass to setActivePartition to make slot a active.
     */
    static final String SET_ACTIVE_SLOT_A = "TYPE=\"SET_ACTIVE_SLOT\";SLOT=\"a\";";

    /**
     * The private constructor prevents instantiation, since the class only holds constants.
     */
    private FXTSM8250Constants()
    {
    }
}
