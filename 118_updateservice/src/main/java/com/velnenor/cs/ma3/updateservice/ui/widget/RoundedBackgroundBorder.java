package com.velnenor.cs.ma3.updateservice.ui.widget;

import com.velnenor.cs.ma3.updateservice.ui.util.USColors;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;

import javax.swing.border.Border;

/**
 * A rounded rectangular border with a solid or gradient fill inside.
 */
public class RoundedBackgroundBorder implements Border {

    private final Color aStartColor;
    private final Color aEndColor;

    /**
     * Creates a new instance with the specified color.
     *
     * @param startColor The fill color (opaque).
     */
    public RoundedBackgroundBorder(Color startColor) {
        aStartColor = startColor;
        aEndColor = null;
    }

    /**
     * Creates a new instance with the specified colors.
     *
     * @param startColor The gradient start color (opaque).
     * @param endColor The gradient end color (opaque).
     */
    public RoundedBackgroundBorder(Color startColor, Color endColor) {
        aStartColor = startColor;
        aEndColor = endColor;
    }

    /**
     * Draws the rectangular border.
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // A null end color selects the solid fill; otherwise a vertical gradient is used.
        if (aEndColor == null) {
            // a solid color border
            g.setColor(aStartColor);
            g.fillRoundRect(x, y, width - 1, height - 1, 8, 8);
        } else {
            // a gradient border (replace current paint with the gradient paint and reset)
            Graphics2D g2d = (Graphics2D) g;
            Paint oldPaint = g2d.getPaint();
            // The gradient runs from 0 to height - 1 in the graphics coordinates, not offset by y.
            g2d.setPaint(new GradientPaint(0, 0, aStartColor, 0, height - 1, aEndColor));
            g2d.fillRoundRect(x, y, width - 1, height - 1, 8, 8);
            // Restores the previous paint so later painting by the component is not drawn with the
            // gradient.
            g2d.setPaint(oldPaint);
        }

        // draw the inner rim
        g.setColor(USColors.GREY_6);
        // Inner rim sits one pixel inside the outer one, so its width and height shrink by 2 and
        // its arc by 2.
        g.drawRoundRect(x + 1, y + 1, width - 3, height - 3, 6, 6);

        // draw the outer rim
        g.setColor(USColors.GREY_8);
        g.drawRoundRect(x, y, width - 1, height - 1, 8, 8);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // 4-pixel insets keep content clear of the rounded corners and double rim.
        return new Insets(4, 4, 4, 4);
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }

}
