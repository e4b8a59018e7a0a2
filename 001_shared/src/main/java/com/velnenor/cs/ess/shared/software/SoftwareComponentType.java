package com.velnenor.cs.ess.shared.software;

/**
 * An enum for the different software component types, such as APP-SW, FS, etc.
 */
public enum SoftwareComponentType {

    /**
     * These names use hyphens ("APP-SW", "MS-CDF") and differ from the constant names, so look up
     * by getName() rather than name() or valueOf().
     */
    APP_SW("APP-SW"),
    CDF("CDF"),
    FS("FS"),
    MS_CDF("MS-CDF"),
    E_LABEL("E-label"),
    BOOT("Boot");

    private final String aName;

    SoftwareComponentType(String pName) {
        aName = pName;
    }

    /**
     * Returns the name for the {@link SoftwareComponentType}.
     *
     * @return the name
     */
    public String getName() {
        return aName;
    }
}
