/*
 * Form color set that runs the standard FormColors setup, then sets the form title color and title
 * background color from RGB values looked up by key in the shared ColorCreator registry.
 */
package com.velnenor.cs.ma3.client.emma.ui.color;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.FormColors;

/**
 * Class that setup colors for forms.
 * 
 * 
 */
public class EmmaFormColors extends FormColors {

    /**
	 * @see FormColors#FormColors(Display)
	 */
	public EmmaFormColors(Display pDisplay) {
		super(pDisplay);
	}

	/**
	 * @see FormColors#initialize()
	 */
	@Override
	protected void initialize() {
		// Runs first so the default colors exist, and the two createColor calls below then set
		// these two keys last.
		super.initialize();
		ColorRegistry vColorRegistry = ColorCreator.getColorRegistry();
		createColor("org.eclipse.ui.forms.TITLE", vColorRegistry.getRGB(ColorKeys.GREEN));
        createColor("org.eclipse.ui.forms.TB_BG", vColorRegistry.getRGB(ColorKeys.GRAY_FORM_GRADIENT));
	}
}
