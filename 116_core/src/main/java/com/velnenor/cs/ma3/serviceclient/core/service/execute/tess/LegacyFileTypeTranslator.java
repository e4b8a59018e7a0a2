/*
 * Maps the string names of legacy file types to LegacyFileType constants, and returns null for any
 * name it does not know.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess;

import com.velnenor.cs.ma.fc.domain.service.config.LegacyFileType;

/**
 * Translates between a String and a {@link LegacyFileType}.
 *
 */
public class LegacyFileTypeTranslator {
    
    public static LegacyFileType toLegacyFileType(String legacyFileTypeName) {
        LegacyFileType ft = null;

        // Only this comparison is written to tolerate null. The later ones call equals on the
        // argument itself, so the name must not be null.
        if ("SIN_FILE_SET".equals(legacyFileTypeName)) {
            ft = LegacyFileType.SIN_ZIP_FILE;
        } else if (legacyFileTypeName.equals("LOADER")) {
            ft = LegacyFileType.LOADER_FILE;
        } else if (legacyFileTypeName.equals("SOFTWARE")) {
            ft = LegacyFileType.SOFTWARE_FILE;
        } else if (legacyFileTypeName.equals("SIGNED_FILE_ARCHIVE")) {
            ft = LegacyFileType.SFA_FILE;
        } else if (legacyFileTypeName.equals("FILE_SET")) {
            ft = LegacyFileType.ZIP_FILE;
        } else if (legacyFileTypeName.equals("TA")) {
            ft = LegacyFileType.TA_FILE;
        } else if (legacyFileTypeName.equals("GDFS")) {
            ft = LegacyFileType.GDFS_FILE;
        }
        // Matching is exact and case-sensitive, so "loader" yields null.
        return ft;
    }

    // Hidden constructor.
    private LegacyFileTypeTranslator() {
    }
}
