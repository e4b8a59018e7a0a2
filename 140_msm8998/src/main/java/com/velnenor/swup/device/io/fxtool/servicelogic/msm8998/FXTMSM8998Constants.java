package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import java.util.Arrays;
import java.util.List;

/**
 *  Constants used by FXTool for MSM8998 devices.
 */
public final class FXTMSM8998Constants {

    /** The Constant UPDATE_XML_SIMLOCK. */
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";

    /** The Constant UPDATE_XML_SYSTEMPARTITIONIMAGE. */
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";

    /** The Constant UPDATE_XML_NOERASE. */
    static final String UPDATE_XML_NOERASE = "NOERASE";

    /** The Constant UPDATE_XML_FACTORYONLY. */
    static final String UPDATE_XML_FACTORYONLY = "FACTORY_ONLY";

    /** The Constant UPDATE_XML_BOOT. */
    static final String UPDATE_XML_BOOT = "BOOT";

    /** The Constant UPDATE_XML_CARRIER. */
    static final String UPDATE_XML_CARRIER = "CARRIER";

    /** The Constant UPDATE_XML_RESETNONSECUREADB. */
    static final String UPDATE_XML_RESETNONSECUREADB = "RESETNONSECUREADB";

    /** The Constant UPDATE_XML_BUILDPROPS. */
    static final String UPDATE_XML_BUILDPROPS = "BUILDPROPS";

    /** Multi select Messages. */
    static final String MULTI_SELECT_MESSAGE = "Please select color of the connected device.";


    /**
     * Wildcard name patterns of application software files that a firmware update must not send;
     * FWU appends them to its exclude list.
     */
    static final List<String> FWU_EXCLUDE_FILES_APPSW =
            Arrays.asList("fotakernel_*", "kernel_*", "system_*", "vendor_*");


    /**
     * Instantiates a new FXT MSM8998 constants.
     */
    private FXTMSM8998Constants() {
        //NOOP
    }
}
