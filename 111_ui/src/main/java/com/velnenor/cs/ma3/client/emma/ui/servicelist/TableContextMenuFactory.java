package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;

/**
 * Context menu factory. 
 */
class TableContextMenuFactory {

    /**
     * Create the context menu.
     * The context menu is created dynamically based on if the row is selected or 
     * if the column header is clicked.
     * This method sets up listeners to react to mouse clicks.
     * Listeners are created based on the table and the two menues passed in.
     * 
     * @param pTable the table to deploying the context menu on.
     * @param pHeaderMenu the header menu.
     * @param pTableMenu the menu when clicking on a row in the table.
     * 
     * @return the context menu listener.
     */
    static Listener createContextMenu(final Table pTable, final Menu pHeaderMenu, final Menu pTableMenu) {
        final Display vDisplay = pTable.getDisplay();
        Listener vMenuClickListener = pEvent -> {
            // The MenuDetect event reports display coordinates, so they are mapped into the
            // table's own coordinates before being compared with the client area.
            Point vMousePoint = vDisplay.map(null, pTable, new Point(pEvent.x, pEvent.y));
            Rectangle vTableArea = pTable.getClientArea();
            int vHeaderBottom = vTableArea.y + pTable.getHeaderHeight();
            // The header band starts at the top of the client area and is as tall as the header,
            // so a click exactly on the header's bottom edge counts as a row.
            boolean vIsInHeader = vTableArea.y <= vMousePoint.y && vMousePoint.y < vHeaderBottom;
            if (vIsInHeader) {
                pTable.setMenu(pHeaderMenu);
            } else {
                if (pTable.getSelectionIndex() != -1) {
                    pTable.setMenu(pTableMenu);
                } else {
                    // With no row selected, clicking the body shows no menu at all rather than the
                    // row menu.
                    pTable.setMenu(null);
                }
            }
        };

        pTable.addListener(SWT.MenuDetect, vMenuClickListener);
        // The menus are owned by this factory's wiring and are disposed together with the table,
        // so callers must not reuse them after the table is gone.
        pTable.addListener(SWT.Dispose, event -> { 
            pHeaderMenu.dispose();
            pTableMenu.dispose();
        });
        
        return vMenuClickListener;
    }
    
    /**
     * Disable default constructor.
     */
    private TableContextMenuFactory() {
    }
    
}
