/*
 * Shows a JFace tooltip on a control, built as one label per string of the given array, stacked in
 * a single column in the platform's tooltip colours. The array is read each time the tooltip
 * content is created.
 */
package com.velnenor.cs.ma.client.addons.view;

import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * Creates Multiline tooltip, for example for multiline static text widgets.
 *
 */
public class MultiLineToolTip extends ToolTip {

    /**
     * Lines to show, one label each, in array order; may be null.
     */
    private final String[] aText;

    /**
     * Constructor
     *
     * @param pControl - SWT control
     * @param pText - Multiline text
     */
    public MultiLineToolTip(Control pControl, String[] pText) {
        super(pControl);
        this.aText = pText;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Composite createToolTipContentArea(Event pEvent, Composite pParent) {
        Composite vComposite = new Composite(pParent, SWT.NONE);
        // A single column puts each label on its own row; spacing is zeroed so only the explicit
        // margins apply, 15 pixels left and 4 on the other sides.
        GridLayout vLayout = new GridLayout(1, false);
        vLayout.horizontalSpacing = 0;
        vLayout.marginWidth = 0;
        vLayout.marginHeight = 0;
        vLayout.verticalSpacing = 0;
        vLayout.marginTop = 4;
        vLayout.marginLeft = 15;
        vLayout.marginBottom = 4;
        vLayout.marginRight = 4;
        vComposite.setLayout(vLayout);
        Color vBackgroundColor = pParent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
        Color vForegroundColor = pParent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND);
        // Labels get the same background so the area reads as one box.
        vComposite.setBackground(vBackgroundColor);
        // A null or empty array leaves the composite without labels.
        if (aText != null) {
            for (String vLine : aText) {
                Label vLabel = new Label(vComposite, SWT.NONE);
                vLabel.setText(vLine);
                vLabel.setBackground(vBackgroundColor);
                vLabel.setForeground(vForegroundColor);
            }
            return vComposite;
        }
        return vComposite;
    }

}
