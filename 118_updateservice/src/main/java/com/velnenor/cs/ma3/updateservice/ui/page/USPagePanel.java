package com.velnenor.cs.ma3.updateservice.ui.page;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A page/panel that is shown in the UpdateService UI window for a more complex UI Flow step.
 * <p>
 * <b>Typical usage</b><br/>
 * We put the instance of this object into a {@link USWindowAccess} by using {@link USWindowAccess#showPage(USPagePanel, boolean)}.
 */
public abstract class USPagePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    protected USPagePanel(LayoutManager aLayoutManager) {
        super(aLayoutManager);
        // Pages are transparent so that the window's own background shows through them.
        setOpaque(false);
    }

    /**
     * Called when this page is shown, basically to re-render system state onto the page, if necessary.
     *
     * @param aPageContext The context of the displayed page.
     */
    public abstract void setDisplayed(PageContext aPageContext);

    public abstract String getPageName();

}
