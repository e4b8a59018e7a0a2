package com.velnenor.cs.ma3.updateservice.ui.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.util.Locale;

import javax.swing.JLabel;

/**
 * Utility class for widget font related handling.
 */
public class FontUtils {

    /**
     * Get max width of the labels with the specified labelsName using font.
     * @param font the label font
     * @param labelsName includes the label name
     * @return the max width
     */
    public static int getMaxWidth(Font font, String...labelsName) {
        // A throwaway JLabel is used only to obtain FontMetrics for the font without a visible
        // component.
        FontMetrics fm = new JLabel().getFontMetrics(font);
        int maxWidth = 0;
        for (String label : labelsName) {
            // Widths are in pixels for this font; a null entry in labelsName would throw here.
            int textWidth = fm.charsWidth(label.toCharArray(), 0, label.length());
            if (textWidth > maxWidth) {
                maxWidth = textWidth;
            }
        }
        return maxWidth;
    }

    /**
     * Check if the string can be displayed using the specified font.
     * @param font the label font
     * @param strings includes the label name to check
     * @return the result of the check
     */
    public static boolean isDisplayable(Font font, String... strings) {
        for (String string : strings) {
            if (string == null)
                continue;
            // canDisplayUpTo returns -1 only when every character can be shown; any other value is
            // the index of the first unsupported character.
            if (font.canDisplayUpTo(string) != -1) {
                return false;
            }
        }
        return true;
    }

    public static Font getDisplayableFont(Font font, String... strings) {
        if (isDisplayable(font, strings)) {
            return font;
        } else {
            Font fallbackFont = Font.decode("SansSerif");
            float fontSize = font.getSize();
            int fontStyle = font.getStyle();
            // Size and style are copied from the original so only the family changes; the size is
            // widened to float because deriveFont(float) sets the size while deriveFont(int) sets
            // the style.
            return fallbackFont.deriveFont(fontSize).deriveFont(fontStyle);
        }
    }

    static Font getFallbackFont(Locale locale) {
        // Japanese locales try a named font first and fall back to SansSerif when it is not
        // installed.
        if ("ja".equals(locale.getLanguage())) {
            Font f = getFontByName("MS PGothic");
            if (f != null) {
                return f;
            }
        }
        return Font.decode("SansSerif");
    }

    /**
     * Returns null when no installed font has exactly this name; the match is case-sensitive.
     */
    static Font getFontByName(String name) {
        Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        for (Font font : fonts) {
            if (font.getName().equals(name)) {
                return font;
            }
        }
        return null;
    }

    private FontUtils() {
        // should not be instantiated
    }
}
