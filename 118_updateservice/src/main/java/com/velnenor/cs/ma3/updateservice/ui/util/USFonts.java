package com.velnenor.cs.ma3.updateservice.ui.util;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.awt.Font;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Contains font options for the GUI.
 */
public class USFonts {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Caches fonts by size and style for the current base font; it is cleared whenever the base
     * font changes, and access goes through synchronized methods.
     */
    private static Map<String, Font> aFontCache = new HashMap<String, Font>();

    static final Font ARIAL_12_DEFAULT = new Font("Arial", Font.PLAIN, 12);
    private static Font aBaseFont = ARIAL_12_DEFAULT;

    private USFonts() {
        // should not be instantiated
    }

    /**
     * A plain font.
     * @param size
     *            font size
     * @return the font
     */
    public static Font plain(int size) {
        return getFont(Font.PLAIN, size);
    }

    /**
     * A bold font.
     * @param size
     *            font size
     * @return the font
     */
    public static Font bold(int size) {
        return getFont(Font.BOLD, size);
    }

    static synchronized Font getFont(int style, int size) {
        // The key is size, then style, e.g. size 14 bold gives "14_1".
        String cacheKey = size + "_" + style;
        Font ret = aFontCache.get(cacheKey);
        if (ret == null) {
            // Only the base font's name is reused; style and size come from the arguments.
            ret = new Font(aBaseFont.getName(), style, size);
            aFontCache.put(cacheKey, ret);
        }

        return ret;
    }

    /**
     * Set cache to another font (default Arial may not cover all characters).
     * @param font the font to set as base(Arial is default)
     */
    static synchronized void setBaseFont(Font font) {
        aFontCache.clear();
        aBaseFont = font;
    }

    public static void setCapableFont(Locale locale, String... strings) {
        // Arial is checked at size 12; Arial is kept whenever it can display every given string.
        if (FontUtils.isDisplayable(ARIAL_12_DEFAULT, strings)) {
            aLogger.info("Setting application font: Arial (default)");
            // The cache is cleared only when the base font actually changes, so repeated calls
            // keep cached fonts.
            if (!ARIAL_12_DEFAULT.equals(aBaseFont)) {
                USFonts.setBaseFont(ARIAL_12_DEFAULT);
                aLogger.info("Cleared cache.");
            }
        } else {
            // The fallback always replaces the base font and clears the cache, even when the same
            // fallback is already set.
            Font fallbackFont = FontUtils.getFallbackFont(locale);
            USFonts.setBaseFont(fallbackFont);
            aLogger.info("Setting application font: Using fallback font "
                    + fallbackFont.getName() + " (font family " + fallbackFont.getFamily() + ").");
        }
    }
}
