package com.velnenor.cs.ma3.client.emma.ui.color;

/**
 * Class that defines all the keys to the locally known {@link ColorRegistry}.
 * <p>
 * If a new color should be added: add the color value to the {@link ColorCreator}, in the
 * setupColorRegistry method. Add the color name/key in the {@link ColorKeys}.
 * </p>
 * 
 * @see ColorRegistry
 * @see ColorCreator#getColorRegistry()
 * 
 */
public interface ColorKeys {

	/**
	 * Each value doubles as the registry key, so every constant must be unique and have a matching
	 * put in ColorCreator.setupColorRegistry, or lookups find nothing.
	 */
	String GREEN = "GREEN";

	String DARK_GREEN = "DARK_GREEN";

	String GRAY_SELECTED = "GRAY_SELECTED";

	String LIGHT_GREEN = "LIGHT_GREEN";

	String WHITE = "WHITE";

	String GRAY = "GRAY";

	String GRAY_FORM_GRADIENT = "GRAY_FORM_GRADIENT";

	String RED = "RED";

	String LIGHT_GRAY = "LIGHT_GRAY";

	String ORANGE = "ORANGE";
	
	String BLACK = "BLACK";
	
	String DARK_MODE_BACKGROUND = "DARK_MODE_BACKGROUND";
	
	String DARK_MODE_FOREGROUND = "DARK_MODE_FOREGROUND";

    String DARK_MODE_GRAY_SELECTED = "DARK_MODE_GRAY_SELECTED";
}
