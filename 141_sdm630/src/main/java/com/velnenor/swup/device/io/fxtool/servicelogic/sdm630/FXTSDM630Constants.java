/*
 * Holds the package-level constants shared by the SDM630 service logics: update XML keys, the
 * color selection prompt, the slot activation command and the FWU exclusion patterns. The class
 * cannot be instantiated, so it only supplies these static values.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import java.util.Arrays;
import java.util.List;

/**
 * Class including constants for SDM630.
 */
public final class FXTSDM630Constants {

    // -----------------------------------------------------------------------------------------//
    // Constant settings below
    // -----------------------------------------------------------------------------------------//
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
    /**
     * The UPDATE_XML_ values are compared against entries in the update XML, so they must match
     * that text exactly, including case and underscores.
     */
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    static final String UPDATE_XML_NOERASE = "NOERASE";
    static final String UPDATE_XML_FACTORYONLY = "FACTORY_ONLY";
    static final String UPDATE_XML_BOOT = "BOOT";
    static final String UPDATE_XML_CARRIER = "CARRIER";
    static final String UPDATE_XML_RESETNONSECUREADB = "RESETNONSECUREADB";
    static final String UPDATE_XML_BUILDPROPS="BUILDPROPS";

    /**
     * Prompt text shown when the user must pick the device color from several options.
     */
    static final String MULTI_SELECT_MESSAGE = "Please select color of the connected device.";
    /**
     * A single command string made of semicolon-terminated KEY="value" pairs that sets the active
     * slot to a; the concatenation keeps the quotes and the trailing semicolon intact.
     */
    static final String SET_ACTIVE_PARTION_A = "TYPE=\"SET_ACTIVE_SLOT\";"
            + "SLOT=\"a\";TIMEOUT=\"10000\";";

    // File name patterns to be excluded during FWU with files_AppSw.
    static final List<String> FWU_EXCLUDE_FILES_APPSW = Arrays.asList("kernel_*",
            "system_other_*", "system_*", "userdata_*", "vendor_*");

    private FXTSDM630Constants() {
        // Prevent instantiation
    };
}
