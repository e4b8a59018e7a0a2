/*
 * Decides from plugin preferences whether dark mode is active, and supplies fixed RGB values for
 * dark-mode colours.
 */
package com.velnenor.cs.ma3.client.emma.ui.util;

import com.velnenor.cs.ma3.client.emma.ui.Activator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.RGB;

public class GuiUtil {

    public static boolean isDarkMode() {
        IPreferenceStore vStore = Activator.getInstance().getPreferenceStore();
        // Dark mode counts as on when dark.mode is set and no restart is pending, or when
        // dark.mode is off but set.default.theme is set. If dark.mode is set but a restart is
        // pending, the result is false.
        if ((vStore.getBoolean("dark.mode") && !vStore.getBoolean("dark.mode.awaiting.restart")) ||
                (!vStore.getBoolean("dark.mode") && vStore.getBoolean("set.default.theme"))) {
            return true;
        }
        return false;
    }

    public static RGB getDarkBackground() {
        return new RGB(68, 68, 68);
    }
    public static RGB getDarkerBackground() {
        return new RGB(16, 16, 16);
    }

    public static RGB getDarkForeground() {
        return new RGB(211, 211, 211);
    }

    public static RGB getDarkModeRed() {
        return new RGB(255, 102, 102);
    }

    public static RGB getDarkModeGreen() {
        return new RGB(102, 255, 102);
    }

    public static RGB getDarkModeLinkColor() {
        return new RGB(88, 166, 255);
    }
}
