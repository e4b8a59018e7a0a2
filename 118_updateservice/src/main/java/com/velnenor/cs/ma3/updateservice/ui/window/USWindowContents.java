/*
 * Builds the window's content panel and serves as the page context that pages use to fill it. The
 * main panel holds a fixed-height header, a rounded white middle area whose center panel holds
 * exactly one page, and a fixed-height footer. setHeaderInfo, setCenterPanel and setFooterButtons
 * each replace one of these parts and validate it. Changes to the title and to closing go through
 * the WindowTitleBarControl given to the constructor.
 */
package com.velnenor.cs.ma3.updateservice.ui.window;

import com.velnenor.cs.ma3.updateservice.internal.ApplicationName;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.ui.page.PageContext;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.widget.RoundedBackgroundBorder;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButton;

import java.awt.GridLayout;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class USWindowContents implements PageContext {
    
    private final JPanel aMainPanel;
    private final JPanel aCenterPanel;
    
    private final TopPanel aTopPanel;
    private final BottomPanel aBottomPanel;
    
    private final WindowTitleBarControl aWindowBarTitleCtrl;
    private final ApplicationName aApplicationName;
    
    USWindowContents(WindowTitleBarControl pWindowBarTitleCtrl, ApplicationName pApplicationName,
            String pVersion) {
        aWindowBarTitleCtrl = pWindowBarTitleCtrl;
        aApplicationName = pApplicationName;
        
        // Five-pixel insets on every side; the background border has zero insets, so it adds none.
        aMainPanel = new JPanel(new MigLayout("insets 5 5 5 5", "fill"));
        aMainPanel.setOpaque(false);
        aMainPanel.setBorder(new USApplicationBackground());
        
        aTopPanel = new TopPanel();
        
        JPanel lMiddlePanel = new JPanel(new MigLayout("fill"));
        lMiddlePanel.setBorder(new RoundedBackgroundBorder(USColors.GREY_4));
        lMiddlePanel.setBackground(USColors.WHITE);
        lMiddlePanel.setOpaque(true);
        
        aBottomPanel = new BottomPanel(pVersion);
        
        // Center always get all available space.
        aCenterPanel = new JPanel(new GridLayout());
        aCenterPanel.setOpaque(false);
        // The middle area is fixed at 410 pixels high, with no gaps around the center panel.
        lMiddlePanel.add(aCenterPanel, "h 410!, grow, growy, gap 0! 0! 0! 0!");
        
        // Chop main panel into top, center and bottom.
        aMainPanel.add(aTopPanel, "h 75!, growx, growy 0, wrap");
        aMainPanel.add(lMiddlePanel, "grow, growy, wrap");
        aMainPanel.add(aBottomPanel, "h 50!, growx, growy 0");
    }
    
    JPanel getMainPanel() {
        return aMainPanel;
    }
    
    /**
     * Rebuilds the step indicator, lays out and repaints, refreshes the version label, then sets
     * the title. With environment info "TEST" the title becomes " <TEST>", and with null it
     * becomes empty.
     */
    @Override
    public void validateAndRepaint() {
        aTopPanel.createNewStepPanel();
        aMainPanel.validate();
        aMainPanel.repaint();
        aBottomPanel.updateVersionLabel();
        
        String lTitle = "";
        String lEnvironmentInfo = aApplicationName.getEnvironmentInfo();
        if (lEnvironmentInfo != null) {
            lTitle += " <" + lEnvironmentInfo + ">";
        }
        aWindowBarTitleCtrl.updateTitle(lTitle);
    }
    
    @Override
    public ApplicationName getApplicationName() {
        return aApplicationName;
    }
    
    void setCenterPanel(JPanel pCenterComponent) {
        // removeAll keeps exactly one page in the center panel, and GridLayout makes that single
        // child fill the area.
        aCenterPanel.removeAll();
        aCenterPanel.add(pCenterComponent);
        aMainPanel.validate();
    }
    
    @Override
    public void setHeaderInfo(final String pHeader, final String pSubHeader, final FlowStep pStep) {
        aTopPanel.setInformation(pHeader, pSubHeader, pStep);
        // Validated here so the new texts and the step indicator are laid out at once.
        aTopPanel.validate();
        
    }
    
    @Override
    public void setFooterButtons(USButton... pButtons) {
        aBottomPanel.setButtons(pButtons);
        aBottomPanel.validate();
        aBottomPanel.repaint();
    }
    
    /**
     * Passed through to setCloseAllowed on the title bar control.
     */
    void setCloseEnabled(boolean pState) {
        aWindowBarTitleCtrl.setCloseAllowed(pState);
    }
}
