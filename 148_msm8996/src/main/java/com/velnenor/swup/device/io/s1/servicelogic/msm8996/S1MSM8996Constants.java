package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import java.util.Arrays;
import java.util.List;

/**
 * Constants for MSM8996 S1 protocol logic plug-in.
 */
public final class S1MSM8996Constants {

    /**
     * Constant for the filename SIMLOCK.
     */
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";

    /**
     * Constant for the filename SYSTEMPARTITIONIMAGE.
     */
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";

    /**
     * Xml element for the NOERASE boolean flag in SoftwareUpdate.xml.
     */
    static final String UPDATE_XML_NOERASE = "NOERASE";

    /**
     * Xml element for the boot partition in SoftwareUpdate.xml.
     */
    static final String UPDATE_XML_BOOT = "BOOT";

    /**
     * Xml element for the CARRIER boolean flag in SoftwareUpdate.xml.
     */
    static final String UPDATE_XML_CARRIER = "CARRIER";

    /**
     * Constant for the RESETNONSECUREADB element.
     */
    static final String UPDATE_XML_RESETNONSECUREADB = "RESETNONSECUREADB";

    /**
     * Xml element for the buildprops file in SoftwareUpdate.xml.
     */
    static final String UPDATE_XML_BUILDPROPS = "BUILDPROPS";

    /**
     * HW color Id message in the client.
     */
    static final String MULTI_SELECT_MESSAGE = "Please select color of the connected device.";

    /**
     * Constant for FWU of files to be excluded while unzipping.
     */
    static final List<String> FWU_EXCLUDE_FILES_APPSW = Arrays.asList("kernel_*", "fotakernel_*",
            "system_*");

    /**
     * Prevents instantiation.
     */
    private S1MSM8996Constants() {

    }

}
