package com.velnenor.cs.ma3.client.emma.ui.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encodes/escapes characters that would cause the widget utilization to be wrong.
 */
public final class WidgetTextEncoder {

    private static final String DOUBLE_AMPERSAND = "&&";
    private static final Pattern AMPERSAND_PATTERN = Pattern.compile("\\&");

    private WidgetTextEncoder() {
        // Utility class.
    }

    /**
     * Encodes special characters.
     *
     * @param pOriginal
     *            original text that may contain special characters.
     * @return the encoded/escaped value that can be used as widget text value.
     */
    public static String encode(final String pOriginal) {
        final String vNewValue;
        // Null and text without '&' are returned unchanged, with no matcher created.
        if ((pOriginal == null) || (pOriginal.indexOf('&') <= -1)) {
            vNewValue = pOriginal;
        } else {
            final Matcher vMatcher = AMPERSAND_PATTERN.matcher(pOriginal);
            // Each '&' becomes "&&", so "A & B" displays literally instead of the '&' marking a
            // mnemonic; already doubled input is doubled again.
            vNewValue = vMatcher.replaceAll(DOUBLE_AMPERSAND);
        }
        return vNewValue;
    }
}
