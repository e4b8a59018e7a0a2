package com.velnenor.cs.ma3.serviceclient.core.file;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Holds the translation tables of the system tags, one per system tag type (file security option
 * tags, file type tags, ...), each mapping a tag to its name.
 */
public final class SystemTagTranslationHelper {

    /**
     * The translation tables by system tag type.
     */
    private static final Map<Integer, Hashtable<String, String>> aTranslationTables =
            new HashMap<Integer, Hashtable<String, String>>();

    private SystemTagTranslationHelper() {
        // hide constructor
    }

    /**
     * Sets the translation table of a system tag type, replacing the table set before for that
     * type.
     *
     * @param pTranslationTable the table mapping each tag of the type to its name
     * @param pSystemTagType the system tag type the table belongs to
     */
    public static synchronized void setSystemTagTranslationTable(Hashtable<String, String> pTranslationTable,
            int pSystemTagType) {
        aTranslationTables.put(pSystemTagType, pTranslationTable);
    }
}
