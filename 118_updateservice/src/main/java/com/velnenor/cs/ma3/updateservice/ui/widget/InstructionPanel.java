/*
 * Lays out instruction steps as text panes in a two-column grid, with numbered bullets in the
 * narrow first column when there is more than one step. Hyperlink events from every pane go to one
 * shared inner listener. That listener forwards each event to whatever listener is set at that
 * moment, so the outside listener may be set or replaced after the steps are built, and events are
 * dropped while it is null.
 */
package com.velnenor.cs.ma3.updateservice.ui.widget;

import com.velnenor.cs.ma.fc.core.instruction.Step;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;

import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

public class InstructionPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private final HyperlinkListener aPanelLinkListener;
    private HyperlinkListener aLinkListener;

    public InstructionPanel() {
        // 1st column = bullet number
        // 2nd column = step instruction
        super(new MigLayout("ins 0, fillx, gap 5! 15!", "[22!][fill]", "[top]"));
        setBackground(USColors.GREY_4);
        aPanelLinkListener = new PanelLinkListener();
    }

    public void setHyperLinkListener(HyperlinkListener linkListener) {
        aLinkListener = linkListener;
    }

    public void setSteps(String... steps) {
        // Clears earlier steps so that repeated calls replace them rather than append; the
        // revalidate and repaint at the end are needed for the new children to be laid out and
        // shown. An empty array leaves the panel empty.
        removeAll();
        int stepNumber = 1;
        // A single step gets no "1" bullet and instead spans both columns at full width.
        boolean useBullets = steps.length > 1;
        for (String step : steps) {
            JTextPane stepText = new USTextPane(step);
            stepText.addHyperlinkListener(aPanelLinkListener);
            stepText.setFocusable(false);
            if (useBullets) {
                // bullet and text
                add(new BulletWithText(Integer.toString(stepNumber)));
                add(stepText, "gaptop 4, wrap");
            } else {
                // text spanning two columns
                add(stepText, "gaptop 4, width 100%!, spanx 2, wrap");
            }
            stepNumber++;
        }
        revalidate();
        repaint();
    }

    public void setSteps(List<Step> steps) {
        String[] stepStrings = new String[steps.size()];
        for (int i = 0; i < stepStrings.length; i++) {
            stepStrings[i] = steps.get(i).getAsString();
        }

        setSteps(stepStrings);
    }

    private class PanelLinkListener implements HyperlinkListener {

        @Override
        public void hyperlinkUpdate(HyperlinkEvent event) {
            if (aLinkListener != null) {
                aLinkListener.hyperlinkUpdate(event);
            }
        }

    }
}
