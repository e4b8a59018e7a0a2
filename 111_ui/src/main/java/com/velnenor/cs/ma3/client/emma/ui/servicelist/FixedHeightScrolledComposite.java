package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A scrolled composite with a fixed height.
 *
 */
class FixedHeightScrolledComposite extends ScrolledComposite {

    /**
     * Both scroll bars move by 10 pixels for each arrow step. A bar that the style does not create
     * is skipped.
     */
    private static final int SCROLL_INCREMENT = 10;
    private final int aFixedHeight;

    /**
     * Constructor.
     *
     * @param pParent
     *            The parent composite.
     * @param pStyle
     *            The style to use.
     * @param pFixedHeight
     *            The fixed height.
     */
    FixedHeightScrolledComposite(Composite pParent, int pStyle, int pFixedHeight) {
        super(pParent, pStyle);
        ScrollBar vScrollBar = this.getVerticalBar();
        aFixedHeight = pFixedHeight;
        if (vScrollBar != null) {
            vScrollBar.setIncrement(SCROLL_INCREMENT);
        }
        vScrollBar = this.getHorizontalBar();
        if (vScrollBar != null) {
            vScrollBar.setIncrement(SCROLL_INCREMENT);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.custom.ScrolledComposite#computeSize(int,
     * int, boolean)
     */
    @Override
    public Point computeSize(int pWidthHint, int pHeightHint, boolean pChanged) {
        Point vSize = super.computeSize(pWidthHint, pHeightHint, pChanged);
        // Only the height is overridden. The width still follows the content and the width hint.
        vSize.y = aFixedHeight;
        return vSize;
    }
}
