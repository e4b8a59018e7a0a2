package com.velnenor.cs.ma.fc.domain.service.config;

import java.util.Arrays;

/**
 * Legacy file types with their descriptions and file name extensions.
 */
public enum LegacyFileType {
    /**
     * Loader file.
     */
    LOADER_FILE("Loader file", "*.sin"),

    /**
     * Software file.
     */
    SOFTWARE_FILE("Software file", "*.sin"),

    /**
     * Signed file archive.
     */
    SFA_FILE("Signed file archive"),

    /**
     * CDF for A2.
     */
    ZIP_FILE("CDF for A2"),

    /**
     * Zip software file.
     */
    SIN_ZIP_FILE("Zip software file", "*.zip"),

    /**
     * TA file.
     */
    TA_FILE("TA file", "*.ta"),

    /**
     * GDFS file.
     */
    GDFS_FILE("GDFS file", "*.gdf");

    /**
     * Some types are declared with no extension, so this array can be empty but is never null.
     */
    private final String aDescription;
    private final String[] aExtensions;

    /**
     * The varargs let a type list zero or more extensions; SFA_FILE and ZIP_FILE list none.
     */
    private LegacyFileType(final String description, final String... extensions) {
        aDescription = description;
        aExtensions = extensions;
    }

    /**
     * Gets the description of the file type.
     */
    public String getDescription() {
        return aDescription;
    }

    /**
     * The file name extensions associated with this file type.
     */
    public String[] getFileNameExtensions() {
        // The enum's own array is returned, so changes to it by a caller affect every later use of
        // that constant.
        return aExtensions;
    }

    @Override
    public String toString() {
        // For example, TA_FILE prints as "TA file extensions: [*.ta]", and SFA_FILE as "Signed
        // file archive extensions: []".
        return getDescription() + " extensions: " + Arrays.toString(aExtensions);
    }
}
