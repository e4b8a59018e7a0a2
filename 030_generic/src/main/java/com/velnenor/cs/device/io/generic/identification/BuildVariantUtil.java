package com.velnenor.cs.device.io.generic.identification;

/**
 * BuildVariantUtil is used to get a String representation of an Integer representation of a build variant.
 * The purpose of this class is to map the Integer representation of a build variant to a human readable form.
 */
public final class BuildVariantUtil {

    private BuildVariantUtil() {
    }

    public static final String BUILD_TYPE_USER_STRING = "USER";
    public static final String BUILD_TYPE_USERDEBUG_STRING = "USERDEBUG";
    public static final String BUILD_TYPE_ENG_STRING = "ENG";

    public static final int BUILD_TYPE_USER_INT = 1;
    public static final int BUILD_TYPE_USERDEBUG_INT = 2;
    public static final int BUILD_TYPE_ENG_INT = 3;

    /**
     * Any value other than 2 or 3, including 0 and 1, maps to USER.
     */
    public static String getBuildVariant(int pBuildVariant) {
        String vBuildVariant = "";
        switch (pBuildVariant) {
        case BUILD_TYPE_USERDEBUG_INT:
            vBuildVariant = BUILD_TYPE_USERDEBUG_STRING;
            break;
        case BUILD_TYPE_ENG_INT:
            vBuildVariant = BUILD_TYPE_ENG_STRING;
            break;
        default:
            vBuildVariant = BUILD_TYPE_USER_STRING;
        }
        return vBuildVariant;
    }
}
