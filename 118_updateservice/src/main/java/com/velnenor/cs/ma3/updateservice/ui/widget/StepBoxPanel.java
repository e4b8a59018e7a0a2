/*
 * Draws a row of step boxes, one per flow step, each placed a fixed column width from the last.
 * Steps before the current one get a check mark, the current step gets a current-step mark, and
 * later steps get an empty box. setStep picks the current step and triggers the repaint.
 */
package com.velnenor.cs.ma3.updateservice.ui.widget;

import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.List;

import javax.swing.JPanel;

class StepBoxPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private final List<FlowStep> aSteps;
    private final int aStepWidth;
    private final int aStartX;
    private FlowStep aCurrentStep;

    private final transient Image aStepBoxImg;
    private final transient Image aCurrentImg;
    private final transient Image aCheckedImg;

    static final int MIN_STEP_PADDING = 4;
    static final int STEP_WIDTH = 62;
    static final int STEP_HEIGHT = 10;

    StepBoxPanel(List<FlowStep> stepsList, int stepWidth) {
        setOpaque(false);
        aSteps = stepsList;
        aStepWidth = stepWidth;
        // calculate start position for left column
        aStartX = (stepWidth - STEP_WIDTH) / 2;
        int width = aSteps.size() * aStepWidth;
        setMinimumSize(new Dimension(width, STEP_HEIGHT));
        aCurrentImg = ImageReader.readImage("step_current.png");
        aCheckedImg = ImageReader.readImage("step_checked.png");
        aStepBoxImg = ImageReader.readImage("step_unchecked.png");
    }

    public void setStep(FlowStep step) {
        aCurrentStep = step;
        // The step must not be null, since name() is called on it here.
        setName(aCurrentStep.name() + "_Step");
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int x = aStartX;
        boolean beforeCurrent = true;
        Image stepMarkImg = null;
        for (int i = 0; i < aSteps.size(); ++i) {
            FlowStep step = aSteps.get(i);
            // Steps are compared by identity. If the current step is not in the list,
            // beforeCurrent stays true and every box gets a check mark.
            if (step == aCurrentStep) {
                beforeCurrent = false;
                stepMarkImg = aCurrentImg;
            } else if (beforeCurrent) {
                stepMarkImg = aCheckedImg;
            } else {
                stepMarkImg = null;
            }
            g.drawImage(aStepBoxImg, x, 0, null);
            if (stepMarkImg != null) {
                // The mark is drawn 2 pixels inside the box's top-left corner.
                g.drawImage(stepMarkImg, x + 2, 2, null);
            }
            x += aStepWidth;
        }
    }
}
