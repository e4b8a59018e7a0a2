/*
 * Shows a JFace tooltip whose content is one Label per string in a single-column grid. It uses
 * fixed dark colours in dark mode and the system tooltip colours otherwise.
 */
package com.velnenor.cs.ma3.client.emma.ui.util;

import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class MultiLineToolTip extends ToolTip {
    /**
     * Kept as given. A null array produces an empty content area rather than an error.
     */
    private final String[] aText;

    public MultiLineToolTip(Control pControl, String[] pText) {
        super(pControl);
        aText = pText;
    }

    @Override
    protected Composite createToolTipContentArea(Event pEvent, Composite pParent) {
        Composite vComposite = new Composite(pParent, SWT.NONE);
        GridLayout vLayout = new GridLayout(1, false);
        vLayout.horizontalSpacing = 0;
        vLayout.marginWidth = 0;
        vLayout.marginHeight = 0;
        vLayout.verticalSpacing = 0;

        // Zero spacing keeps the lines tight together, while these margins leave 4 pixels above,
        // below and to the right of the text and 15 pixels to its left.
        vLayout.marginTop = 4;
        vLayout.marginLeft = 15;
        vLayout.marginBottom = 4;
        vLayout.marginRight = 4;
        vComposite.setLayout(vLayout);
        Color vBackgroundColor;
        Color vForegroundColor;
        if (GuiUtil.isDarkMode()) {
            // In dark mode, new Color objects are created from the fixed RGB values, whereas the
            // light branch uses the display's system colours.
            vBackgroundColor = new Color(Display.getCurrent(), GuiUtil.getDarkBackground());
            vForegroundColor = new Color(Display.getCurrent(), GuiUtil.getDarkForeground());
        } else {
            vBackgroundColor = pParent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
            vForegroundColor = pParent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND);
        }

        vComposite.setBackground(vBackgroundColor);
        if (this.aText != null) {
            for (String vLine : this.aText) {
                Label vLabel = new Label(vComposite, SWT.NONE);
                vLabel.setText(vLine);
                vLabel.setBackground(vBackgroundColor);
                vLabel.setForeground(vForegroundColor);
            }
        }
        return vComposite;
    }
}
