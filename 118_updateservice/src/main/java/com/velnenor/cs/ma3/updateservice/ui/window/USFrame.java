/*
 * Fixed-size rounded main window that shows itself as soon as it is built, and lets callers show a
 * wait cursor by toggling its glass pane.
 */
package com.velnenor.cs.ma3.updateservice.ui.window;

import com.velnenor.cs.ma3.updateservice.ui.widget.RoundedFrame;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.JPanel;

class USFrame extends RoundedFrame {
    
    private static final long serialVersionUID = 1L;
    
    private final Cursor aWaitCursor;
    private final Cursor aDefaultCursor;
    
    USFrame(String pTitleName, JPanel pWindowContent) {
        super(pTitleName);
        // 802 by 600 pixels and not resizable; pack uses this preferred size.
        setPreferredSize(new Dimension(802, 600));
        setResizable(false);
        aWaitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        aDefaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        
        add(pWindowContent);
        pack();

        // A null argument centers the window on the screen.
        setLocationRelativeTo(null);
        setVisible(true);
    }
    
    /**
     * A visible glass pane covers the frame, so its cursor shows everywhere over it; hiding the
     * pane restores the default cursor and input. The method acts on whatever glass pane is
     * installed at the time.
     */
    void showWaitCursor(boolean pShowWaitState) {
        Component lDimmedGlassPane = getGlassPane();
        if (pShowWaitState) {
            lDimmedGlassPane.setCursor(aWaitCursor);
        } else {
            lDimmedGlassPane.setCursor(aDefaultCursor);
        }
        lDimmedGlassPane.setVisible(pShowWaitState);
    }
}
