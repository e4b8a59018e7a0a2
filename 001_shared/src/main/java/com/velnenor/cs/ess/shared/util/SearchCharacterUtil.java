package com.velnenor.cs.ess.shared.util;

/**
 * This class is used to replace characters in a string that
 * could cause problems while fulltext searching in ESS
 */
public final class SearchCharacterUtil {

    private SearchCharacterUtil() {
    }

    /**
     * Replaces colons, asterisks and whitespace in the string with underscores, as these
     * could cause problems while full text searching in ESS
     *
     * @param pSource the source search string
     * @return the modified string, or null if the source is null
     */
    public static String findAndReplace(String pSource) {
        if (pSource == null) {
            return null;
        }
        // The pattern covers every whitespace character, and each match becomes one underscore, so
        // "a: b" becomes "a__b" and the length stays the same.
        return pSource.replaceAll("[:\\*\\s]", "_");
    }
}
