/*
 * Shows a four-step progress header: a row of centred step captions above a StepBoxPanel that
 * spans all four columns. The constructor builds the captions first, because each caption measures
 * its text and raises the shared widest-line width. That width then fixes the column width given
 * to both the layout and the box panel. After construction, setStep recolours one caption, passes
 * the step on to the box panel, and shows or hides the whole panel.
 */
package com.velnenor.cs.ma3.updateservice.ui.widget;

import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class StepPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Wrap width in pixels for a caption; longer text is split into extra rows of this width.
     */
    private static final int MAX_LABEL_WIDTH = 65;

    private final JLabel aProductLbl;

    private final JLabel aConnectLbl;

    private final JLabel aConfirmLbl;

    private final JLabel aInstallLbl;

    private final int aCellWidth;

    private final List<FlowStep> aStepList;

    private final StepBoxPanel aStepBoxPanel;

    /**
     * Widest single caption line so far, capped at MAX_LABEL_WIDTH; it is complete only after all
     * four createStepLabel calls.
     */
    private int aTopLabelWidth;

    private JLabel aFocusedLabel;

    private FlowStep aCurrentStep;

    private int aPreferredWidth;

    public StepPanel() {
        super(new MigLayout("insets 0, gap 0 0"));
        setOpaque(false);
        setVisible(false);
        setBorder(new RoundedBackgroundBorder(USColors.GREY_5, USColors.GREY_1));

        aStepList = new LinkedList<FlowStep>();
        aProductLbl = createStepLabel(FlowStep.Product, USMessages.PathStep_Product);
        aConnectLbl = createStepLabel(FlowStep.Connect, USMessages.PathStep_Connect);
        aConfirmLbl = createStepLabel(FlowStep.Confirm, USMessages.PathStep_Confirm);
        aInstallLbl = createStepLabel(FlowStep.Install, USMessages.PathStep_Install);

        // Adds 15 px of margin to the widest line, with a 70 px floor: a widest line of 40 gives
        // 70, and one of 65 gives 80.
        aCellWidth = Math.max(15 + aTopLabelWidth, 70);
        aPreferredWidth = 4 * aCellWidth;

        aStepBoxPanel = new StepBoxPanel(aStepList, aCellWidth);

        StringBuilder constraintBuilder = new StringBuilder();
        // Each caption cell is forced to exactly the cell width by the ! suffix, and top-aligned
        // so captions with different row counts line up.
        constraintBuilder.append("width ").append(aCellWidth).append("!, aligny top");
        final String cellConstr = constraintBuilder.toString();

        add(aProductLbl, cellConstr);
        add(aConnectLbl, cellConstr);
        add(aConfirmLbl, cellConstr);
        // Reuses the same builder, so the last caption gets the same constraint plus wrap, which
        // ends the first row.
        add(aInstallLbl, constraintBuilder.append(", wrap").toString());

        constraintBuilder = new StringBuilder();
        // The span equals the number of registered steps, so the box panel sits under all four
        // captions with 5 px above and below.
        constraintBuilder.append("spanx ").append(aStepList.size()).append(", gapy 5! 5!, width 100%");
        add(aStepBoxPanel, constraintBuilder.toString());
    }

    @Override
    public Dimension getPreferredSize() {
        int h = super.getPreferredSize().height;
        return new Dimension(aPreferredWidth, h);
    }

    private JLabel createStepLabel(FlowStep step, String aText) {
        StringBuilder htmlText = new StringBuilder();
        htmlText.append("<html><p align=\"center\">").append(aText).append("</p></html>");

        JLabel lbl = new JLabel(htmlText.toString());
        lbl.setFont(USFonts.plain(11));
        lbl.setForeground(USColors.GREY_12);

        aStepList.add(step);

        int rows = 1;
        FontMetrics metrics = lbl.getFontMetrics(USFonts.plain(11));
        int w = metrics.stringWidth(aText);

        // Counts wrapped rows by removing MAX_LABEL_WIDTH chunks: text 150 px wide leaves 85, then
        // 20, which gives three rows and a last-line width of 20.
        while (w > MAX_LABEL_WIDTH) {
            aTopLabelWidth = MAX_LABEL_WIDTH;
            w -= MAX_LABEL_WIDTH;
            rows++;
        }

        // Once any caption wraps, the field is already 65 and a remainder of at most 65 cannot
        // exceed it.
        if (w > aTopLabelWidth) {
            aTopLabelWidth = w;
        }

        // A wrapped caption gets an explicit size of one wrap width by rows times line height,
        // top-aligned.
        if (rows > 1) {
            int h = metrics.getHeight() * rows;
            lbl.setPreferredSize(new Dimension(MAX_LABEL_WIDTH, h));
            lbl.setVerticalAlignment(SwingConstants.TOP);
        }

        lbl.setHorizontalAlignment(SwingConstants.CENTER);
        return lbl;
    }

    /**
     * At most one caption is green: the previous one goes back to grey first, and null only clears
     * the highlight.
     */
    private void setFocus(JLabel label) {
        if (aFocusedLabel != null) {
            aFocusedLabel.setForeground(USColors.GREY_12);
            aFocusedLabel = null;
        }

        if (label != null) {
            aFocusedLabel = label;
            aFocusedLabel.setForeground(USColors.GREEN_1);
        }
    }

    public void setStep(FlowStep step) {
        aCurrentStep = step;
        JLabel lbl = getLabelForStep(step);
        setFocus(lbl);
        aStepBoxPanel.setStep(step);

        // null label means to hide the step panel
        setVisible(lbl != null);
    }

    public FlowStep getStep() {
        return aCurrentStep;
    }

    /**
     * Maps each of the four shown steps to its caption; a null step makes the switch throw
     * NullPointerException.
     */
    JLabel getLabelForStep(FlowStep step) {
        JLabel ret = null;

        switch (step) {
        case Product:
            ret = aProductLbl;
            break;
        case Connect:
            ret = aConnectLbl;
            break;
        case Confirm:
            ret = aConfirmLbl;
            break;
        case Install:
            ret = aInstallLbl;
            break;
        default: // Unused steps will return null, forcing the panel to hide
            break;
        }

        return ret;
    }

}
