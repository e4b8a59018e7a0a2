package com.velnenor.cs.ma3.client.emma.ui.view;

import com.velnenor.cs.ma3.client.emma.ui.color.ColorCreator;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A container with an outer frame that can be set to indicate if the owning part is focused. The outer frame is drawn
 * with a specific width and color to look like a border.
 */
class FocusBorder extends Composite {

    /**
     * Margin in pixels on each side; the parent's background shows through it as the border.
     */
    private static final int BORDER_WIDTH = 1;

    private final Composite aBaseComp;

    private final FillLayout aBaseLayout;

    private boolean aShowBorder;

    private boolean aHasFocus;

    private final Color aFocusColor;

    private final Color aUnfocusedColor;

    /**
     * Creates a FocusBorder container with margins to give a focus indicator.
     *
     * @param pParent
     *            the parent component.
     * @return component to add content to.
     */
    static FocusBorder createComposite(final Composite pParent) {
        // By having a parent with FillLayout and setting its background color, we can make the margins in the
        // FocusBorder act as a border.
        Composite vBaseComposite = new Composite(pParent, SWT.NONE);
        // This layout is replaced in the constructor by aBaseLayout, so these margins only last
        // until then.
        FillLayout vFillLayout = new FillLayout();
        vFillLayout.marginHeight = BORDER_WIDTH;
        vFillLayout.marginWidth = BORDER_WIDTH;
        vBaseComposite.setLayout(vFillLayout);
        return new FocusBorder(vBaseComposite);
    }

    private FocusBorder(final Composite pBaseComposite) {
        super(pBaseComposite, SWT.NONE);
        aBaseComp = pBaseComposite;
        // The base composite's layout is kept in a field so setBorderVisible can change its
        // margins later.
        aBaseLayout = new FillLayout();
        aBaseComp.setLayout(aBaseLayout);
        setLayout(new FillLayout());

        ColorRegistry vColorReg = ColorCreator.getColorRegistry();
        // Both colours come from the shared registry, so they are not disposed here.
        aFocusColor = vColorReg.get("GREEN");
        aUnfocusedColor = vColorReg.get("GRAY");

        // aShowBorder starts false, so this call applies the margins; a call with false here would
        // leave them unset.
        setBorderVisible(true);
    }

    /**
     * Shows or hides the border.
     *
     * @param pVisible
     *            true to show.
     */
    public void setBorderVisible(final boolean pVisible) {
        // Skips relayout when the state is unchanged.
        if (pVisible != aShowBorder) {
            if (pVisible) {
                aBaseLayout.marginHeight = BORDER_WIDTH;
                aBaseLayout.marginWidth = BORDER_WIDTH;
            } else {
                aBaseLayout.marginHeight = 0;
                aBaseLayout.marginWidth = 0;
            }

            // Call layout as the margins affect the layout.
            aBaseComp.layout();

            // Updated only after the layout call, so the flag describes what has been applied.
            aShowBorder = pVisible;
        }
    }

    /**
     * Sets the focus by adding a colored border, or hides the colored border.
     *
     * @param pHasFocus
     *            true to show focus, else false.
     */
    public void setFocus(final boolean pHasFocus) {
        // aHasFocus starts false, so the unfocused colour is only set after focus has been shown
        // once; before that the base keeps its default background.
        if ((aHasFocus != pHasFocus) && !aBaseComp.isDisposed()) {
            if (pHasFocus) {
                // This will make the margins appear as a border.
                aBaseComp.setBackground(aFocusColor);
            } else {
                aBaseComp.setBackground(aUnfocusedColor);
            }

            aHasFocus = pHasFocus;
        }
    }

}
