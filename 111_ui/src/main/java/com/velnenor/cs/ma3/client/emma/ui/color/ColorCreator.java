/*
 * Lazily builds one shared JFace ColorRegistry and hands it out through a static accessor, with a
 * private constructor so the class is never instantiated. The first call to getColorRegistry
 * creates the registry and fills it with an RGB value for each of the fourteen keys in ColorKeys,
 * and each later call returns that same instance.
 */
package com.velnenor.cs.ma3.client.emma.ui.color;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.RGB;

/**
 * Class that creates and stores all known colors under an entity called
 * 
 * Color Registry.
 * 
 * @see ColorRegistry
 * @see ColorKeys
 * 
 */
public class ColorCreator {

    /**
     * Null until the first getColorRegistry call; after that it holds the single shared registry.
     */
    private static ColorRegistry aColorRegistry;

    private ColorCreator() {
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot both see null and build
     * two registries; the lock is taken on every call, even after setup.
     */
    public static synchronized ColorRegistry getColorRegistry() {
        if (aColorRegistry == null) {
            aColorRegistry = new ColorRegistry();
            // Fills the registry before returning it, so callers such as EmmaFormColors can read
            // an RGB value by key right away.
            setupColorRegistry(aColorRegistry);
        }
        return aColorRegistry;
    }

    /**
     * Setup the default color registry with all colors defined in {@link ColorKeys}.
     * 
     * @param pColorRegistry - the color registry.
     */
    private static void setupColorRegistry(ColorRegistry pColorRegistry) {
        pColorRegistry.put(ColorKeys.GRAY_SELECTED, new RGB(180, 180, 180));
        pColorRegistry.put(ColorKeys.GREEN, new RGB(97, 187, 70));
        pColorRegistry.put(ColorKeys.DARK_GREEN, new RGB(27, 117, 0));
        pColorRegistry.put(ColorKeys.LIGHT_GREEN, new RGB(155, 210, 126));
        pColorRegistry.put(ColorKeys.WHITE, new RGB(255, 255, 255));
        pColorRegistry.put(ColorKeys.GRAY, new RGB(215, 215, 215));
        pColorRegistry.put(ColorKeys.RED, new RGB(250, 50, 50));
        pColorRegistry.put(ColorKeys.GRAY_FORM_GRADIENT, new RGB(197, 197, 211));
        pColorRegistry.put(ColorKeys.LIGHT_GRAY, new RGB(240, 240, 240));
        pColorRegistry.put(ColorKeys.ORANGE, new RGB(255, 153, 0));
        pColorRegistry.put(ColorKeys.BLACK, new RGB(0, 0, 0));
        pColorRegistry.put(ColorKeys.DARK_MODE_BACKGROUND, new RGB(68, 68, 68));
        pColorRegistry.put(ColorKeys.DARK_MODE_FOREGROUND, new RGB(211, 211, 211));
        pColorRegistry.put(ColorKeys.DARK_MODE_GRAY_SELECTED, new RGB(120, 120, 120));
        aColorRegistry = pColorRegistry;
    }
}
