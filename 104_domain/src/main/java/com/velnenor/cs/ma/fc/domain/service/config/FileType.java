package com.velnenor.cs.ma.fc.domain.service.config;

import java.util.Arrays;

/**
 * The different kind of files we look for in a service configuration file that is associated with a
 * service.
 */
public enum FileType {

    /**
     * Extensions are glob-style patterns, one or more per type.
     */
    LOADER_FILE("Loader file", new String[] {"*.sin"}),

    SOFTWARE_FILE("Software file", new String[] {"*.zip"}),

    TA_FILE("TA file", new String[] {"*.ta"}),

    ;

    private final String aDescription;

    private final String[] aExtensions;


    FileType(String pDescription, String... pExtensions) {
        aDescription = pDescription;
        aExtensions = pExtensions;
    }

    public String getDescription() {
        return aDescription;
    }

    /**
     * Returns the internal array itself, so any change a caller makes alters the shared enum
     * constant.
     */
    public String[] getFileNameExtensions() {
        return aExtensions;
    }

    @Override
    public String toString() {
        return getDescription() + " extensions: " + Arrays.toString(aExtensions);
    }
}
