package com.velnenor.cs.ma.domain.identifier.type;

/**
 * Constants for format of Software Identifier names
 *
 * <!--
 * CHECKSTYLE:OFF: JavadocVariable (no comment needed for const)
 * CHECKSTYLE:OFF: VisibilityModifier
 * -->
 */
public final class SWIdentifierNames {

    /**
     * The values here are compared as identifier names. Changing one changes what is matched, not
     * just a label.
     */
    public static final String APPSW_ID = "AppSWId";
    public static final String APPSW_VERSION = "AppSWVer";
    public static final String SOFTWARE_PLATFORM = "Platform";
    public static final String RESTRICT_OSV = "RestrictOSV";
    public static final String FDR_COUNT = "FDRCount";
    public static final String FDR_LATEST = "FDRLatest";
    public static final String FLASH_TIMESTAMP = "FlashTimestamp";
    public static final String BUILD_VARIANT = "BuildVariant";
    /**
     * The same text appears in SPC_CATEGORY and SPC.
     */
    public static final String SONY_PRODUCT_CODE = "SonyProductCode";
    public static final String ANDROID_VERSION = "AndroidVersion";
    public static final String HOME_CALIBRATION = "HomeCalibration";
    public static final String SW_VARIANT = "SWVariant";

    /**
     * The private constructor prevents instantiation, because the class only holds constants.
     */
    private SWIdentifierNames() {
        //Utility class that is not meant to be instantiated
    }

}
