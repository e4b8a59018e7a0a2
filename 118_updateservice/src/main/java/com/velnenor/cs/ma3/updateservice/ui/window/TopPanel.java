/*
 * Header area of the window, holding a large title, a wrapping subtitle below it and, on the
 * right, a step indicator that takes no room when it is hidden. setInformation fills all three in
 * one call. createNewStepPanel swaps in a fresh step indicator and keeps its current step. The
 * indicator sits in a holder panel that stays in the layout, so the swap does not disturb the
 * other cells.
 */
package com.velnenor.cs.ma3.updateservice.ui.window;

import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;
import com.velnenor.cs.ma3.updateservice.ui.widget.SmoothLabel;
import com.velnenor.cs.ma3.updateservice.ui.widget.StepPanel;
import com.velnenor.cs.ma3.updateservice.ui.widget.WrappingTextLabel;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class TopPanel extends JPanel {
    
    private static final long serialVersionUID = 1L;
    
    private static final String PATH_STEP_PANEL_CONS = "gap top 16, aligny top, grow 0";
    
    private final JLabel aHeaderLabel;
    private final WrappingTextLabel aSubHeaderLabel;
    private final JPanel aStepPanelHolder;
    private StepPanel aStepPanel;
    
    TopPanel() {
        // Two columns and two rows, with the second row fixed at 30 pixels; hidemode 1 gives
        // invisible components zero size.
        super(new MigLayout("fill, insets 0, hidemode 1", "[center][]", "[][30!]"));
        setPreferredSize(new Dimension(800, 80));
        setOpaque(false);
        
        aHeaderLabel = new SmoothLabel(USFonts.plain(20), USColors.GREY_12);
        add(aHeaderLabel, "bottom, left, growx 100, growy 100, gaptop 10");
        aStepPanelHolder = new JPanel(new MigLayout("insets 0"));
        aStepPanelHolder.setOpaque(false);
        // Spans both rows of the right column and ends the first row, so the sub header goes into
        // the left cell of the second row.
        add(aStepPanelHolder, "top, right, spany 2, growx 0, wrap");
        aStepPanel = new StepPanel();
        aStepPanelHolder.add(aStepPanel, TopPanel.PATH_STEP_PANEL_CONS);
        aStepPanelHolder.setVisible(false);
        aSubHeaderLabel = new WrappingTextLabel(400);
        add(aSubHeaderLabel, "top, left, gapleft 1, growx 100, growy 0");
        
        aSubHeaderLabel.setFont(USFonts.plain(12));
        aSubHeaderLabel.setForeground(USColors.GREY_12);
    }
    
    void setInformation(String pHeader, String pSubHeader, FlowStep pStep) {
        aHeaderLabel.setText(pHeader);
        aSubHeaderLabel.setText(pSubHeader);
        aStepPanel.setStep(pStep);
        // The step panel sets its own visibility from the step; the holder copies it so that a
        // hidden indicator leaves no gap.
        boolean lHasStep = aStepPanel.isVisible();
        aStepPanelHolder.setVisible(lHasStep);
        Font newFont = USFonts.plain(20);
        // The fonts are fetched again and set only when they differ from the current ones.
        if (!aHeaderLabel.getFont().equals(newFont)) {
            aHeaderLabel.setFont(newFont);
        }
        newFont = USFonts.plain(12);
        if (!aSubHeaderLabel.getFont().equals(newFont)) {
            aSubHeaderLabel.setFont(newFont);
        }
        // Runs after both the text and the font are set.
        aSubHeaderLabel.updateSize();
    }
    
    /**
     * Replaces the indicator with a new StepPanel and carries the current step over. A null step
     * is not passed on, so the new panel keeps its initial state. The holder's visibility is left
     * as it was.
     */
    void createNewStepPanel() {
        aStepPanelHolder.remove(aStepPanel);
        FlowStep lStep = aStepPanel.getStep();
        aStepPanel = new StepPanel();
        aStepPanelHolder.add(aStepPanel, PATH_STEP_PANEL_CONS);
        if (lStep != null) {
            aStepPanel.setStep(lStep);
        }
    }
}
