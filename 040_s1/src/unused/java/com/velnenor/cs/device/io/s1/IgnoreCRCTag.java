/*
 * Represents which CRC checks the loader is told to skip, with each constant carrying the tag text
 * sent to it: "HDR", "DATA" or "HDR,DATA"; CALCULATE skips neither. getCaluculationTag turns tag
 * text back into a constant, and the two isIgnoring methods answer for each part, so the combined
 * constant answers true to both.
 */
package com.velnenor.cs.device.io.s1;

public enum IgnoreCRCTag {
    IGNORE_HEADER("HDR"), IGNORE_DATA("DATA"), INGORE_HEADER_AND_DATA("HDR,DATA"), CALCULATE("");

    private final String aLoaderTag;

    private IgnoreCRCTag(String loaderTag) {
        this.aLoaderTag = loaderTag;
    }

    private String getLoaderValue() {
        return this.aLoaderTag;
    }

    /**
     * Matches exact, case-sensitive text; null or an unmatched string such as "DATA,HDR" gives
     * CALCULATE.
     */
    public static IgnoreCRCTag getCaluculationTag(String tag) {
        for (IgnoreCRCTag search : IgnoreCRCTag.values()) {
            if (tag != null) {
                if (search.getLoaderValue().equals(tag)) {
                    return search;
                }
            }
        }

        return CALCULATE;
    }

    public boolean isIgnoringHeaderCRC() {
        switch (this) {
        // $CASES-OMITTED$
        case IGNORE_HEADER:
        case INGORE_HEADER_AND_DATA:
            return true;
        default:
            return false;
        }
    }

    public boolean isIgnoringDataCRC() {
        switch (this) {
        // $CASES-OMITTED$
        case IGNORE_DATA:
        case INGORE_HEADER_AND_DATA:
            return true;
        default:
            return false;
        }
    }
}
