package com.velnenor.cs.device.io.s1;

/**
 * Represents which CRC should be ignored, header or data, or none.
 */
public enum IgnoreCRCTag {
    IGNORE_HEADER("HDR"),                   //Ignore only the header part of the command
    IGNORE_DATA("DATA"),                    //Ignore only the data payload part of the command
    IGNORE_HEADER_AND_DATA("HDR,DATA"),     //Ignore header and data part of the command
    /**
     * The empty tag means an empty loader string maps here by match, not only by the fallback.
     */
    CALCULATE("");                          //Let device run CRC checks on header and data part

    private final String loaderTag;

    IgnoreCRCTag(String pLoaderTag) {
        loaderTag = pLoaderTag;
    }

    private String getLoaderValue() {
        return loaderTag;
    }

    /**
     * Get correct {@code IgnoreCRCTag} based on what loader expect.
     * <p>
     * NOTE: If no string or non-known string is provided the method will default to {@code CALCULATE}.
     *
     * @param pString string version of what a loader expects
     * @return {@code IgnoreCRCTag} corresponding to what the string says
     */
    public static IgnoreCRCTag getCaluculationTag(String pString) {
        // Matching is exact and case-sensitive: "HDR,DATA" selects IGNORE_HEADER_AND_DATA, but
        // "DATA,HDR" or "hdr" fall back to CALCULATE.
        for (IgnoreCRCTag vTag : values()) {
            // Null never matches, not even CALCULATE's empty tag, so null falls through to the
            // CALCULATE default below.
            if (pString != null && vTag.getLoaderValue().equals(pString)) {
                return vTag;
            }
        }
        //No tag matching the string was found, default to DO calculation check
        return CALCULATE;
    }


    /**
     * Check if the header part of the command should be ignored.
     *
     * @return True if header part is set to be ignored, false otherwise
     */
    public boolean isIgnoringHeaderCRC() {
        // Starts false so that any constant not listed in the switch reports the header CRC as
        // checked.
        boolean vIsIgnoringHeaderCRC = false;
        // A new constant must be added to both switches, or it silently counts as checking both
        // CRCs.
        switch (this) {
            case IGNORE_HEADER:
            case IGNORE_HEADER_AND_DATA:
                vIsIgnoringHeaderCRC = true;
                break;
            case IGNORE_DATA:
            case CALCULATE:
                vIsIgnoringHeaderCRC = false;
                break;
            default:
                break;
        }
        return vIsIgnoringHeaderCRC;
    }

    /**
     * Check if the data part of the command should be ignored.
     *
     * @return True if data part is set to be ignored, false otherwise
     */
    public boolean isIgnoringDataCRC() {
        // Starts false so that any constant not listed in the switch reports the data CRC as
        // checked.
        boolean vIsIgnoringDataCRC = false;
        switch (this) {
            case IGNORE_DATA:
            case IGNORE_HEADER_AND_DATA:
                vIsIgnoringDataCRC = true;
                break;
            case IGNORE_HEADER:
            case CALCULATE:
                vIsIgnoringDataCRC = false;
                break;
            default:
                break;
        }
        return vIsIgnoringDataCRC;
    }
}
