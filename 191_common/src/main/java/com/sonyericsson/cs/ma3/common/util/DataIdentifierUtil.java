package com.sonyericsson.cs.ma3.common.util;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;

/**
 * Helpers for {@link DataIdentifier}s.
 */
public final class DataIdentifierUtil {

    /**
     * Private constructor, only static methods.
     */
    private DataIdentifierUtil() {
        // Nothing to do
    }

    /**
     * Checks if an identifier with a category and value is among some identifiers.
     *
     * @param pCategory the identifier category
     * @param pValue the identifier value
     * @param pIdentifiers the identifiers, may be <code>null</code>
     * @return true if an identifier has both the category and the value
     */
    public static boolean containsIdentifier(String pCategory, String pValue,
            DataIdentifier[] pIdentifiers) {
        if (pIdentifiers == null) {
            return false;
        }
        for (DataIdentifier vIdentifier : pIdentifiers) {
            if (vIdentifier != null && pCategory.equals(vIdentifier.getCategory())
                    && pValue.equals(vIdentifier.getValue())) {
                return true;
            }
        }
        return false;
    }
}
