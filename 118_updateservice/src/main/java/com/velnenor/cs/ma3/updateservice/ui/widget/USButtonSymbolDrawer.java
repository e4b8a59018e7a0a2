/*
 * Paints the small symbol on a USButton: a chevron for FORWARD or BACK, or a cross for STOP. Each
 * symbol is a 2 px antialiased stroke in the foreground colour, followed by 1 px plain lines in a
 * colour equal to the button fill. USButton passes the same highlight and enabled flags it used to
 * choose that fill.
 */
package com.velnenor.cs.ma3.updateservice.ui.widget;

import com.velnenor.cs.ma3.updateservice.ui.util.USColors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

/**
 * Draws symbol on Update Service button. Valid symbols are arrow and cross.
 */
class USButtonSymbolDrawer {

    private final USButtonType aType;

    private final Stroke aStroke2px;

    USButtonSymbolDrawer(USButtonType type) {
        aType = type;
        aStroke2px = new BasicStroke(2f);
    }

    /**
     * Draw arrow or cross symbol on Update Service button.
     *
     * @param g
     *            Graphics context to draw symbol on.
     * @param x
     *            x coordinate of the symbol.
     */
    void drawSymbol(boolean highlight, Graphics2D g, int x, boolean isEnabled) {
        // c1 is the stroke colour; c2 matches the fill, which is green only when enabled and
        // highlighted and white otherwise.
        Color c1 = null;
        Color c2 = null;
        if (!isEnabled) {
            c1 = USColors.GREY_10;
            c2 = USColors.WHITE;
        } else if (highlight) {
            c1 = USColors.WHITE;
            c2 = USColors.GREEN_2;
        } else {
            c1 = USColors.GREEN_2;
            c2 = USColors.WHITE;
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        switch (aType) {
        case FORWARD:
            // Shifted 5 px right: with the caller's w - 20 on a 115 px button, x becomes 100 and
            // the tip is at 105.
            drawForwardArrow(g, x + 5, c1, c2);
            break;
        case BACK:
            drawBackArrow(g, x, c1, c2);
            break;
        case STOP:
            drawCross(g, x, c1, c2);
            break;
        }
    }

    /**
     * The chevron runs from (x, 8) and (x, 18) to a tip at (x + 5, 13); these y values are fixed
     * pixels and do not scale with the button height.
     */
    private void drawForwardArrow(Graphics2D g, int x, Color c1, Color c2) {
        Stroke previousStroke = g.getStroke();
        g.setColor(c1);
        g.setStroke(aStroke2px);
        g.drawLine(x, 8, x + 5, 13);
        g.drawLine(x, 18, x + 5, 13);

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setStroke(previousStroke);
        g.setColor(c2);

        // Fill-coloured lines are drawn just beyond the open ends of the stroke.
        g.drawLine(x, 7, x + 2, 7);
        g.drawLine(x, 19, x + 2, 19);
        g.drawLine(x - 1, 7, x - 1, 19);
    }

    private void drawBackArrow(Graphics2D g, int x, Color c1, Color c2) {
        Stroke previousStroke = g.getStroke();
        g.setColor(c1);
        g.setStroke(new BasicStroke(2f));
        g.drawLine(x + 5, 8, x, 13);
        g.drawLine(x + 5, 18, x, 13);

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setStroke(previousStroke);
        g.setColor(c2);

        // Same trim as the forward arrow, mirrored around x + 6.
        g.drawLine(x + 4, 7, x + 6, 7);
        g.drawLine(x + 4, 19, x + 6, 19);
        g.drawLine(x + 6, 7, x + 6, 19);
    }

    private void drawCross(Graphics2D g, int x, Color c1, Color c2) {
        Stroke previousStroke = g.getStroke();
        g.setColor(c1);
        g.setStroke(new BasicStroke(2f));
        g.drawLine(x, 9, x + 8, 17);
        g.drawLine(x, 17, x + 8, 9);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setStroke(previousStroke);
        g.setColor(c2);

        // A 10 x 10 fill-coloured outline around the 8 x 8 cross.
        g.drawRect(x - 1, 8, 10, 10);
    }
}
