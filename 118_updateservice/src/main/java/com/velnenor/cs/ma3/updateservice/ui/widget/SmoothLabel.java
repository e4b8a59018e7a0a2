package com.velnenor.cs.ma3.updateservice.ui.widget;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * A label with antialiasing turned on.
 */
public class SmoothLabel extends JLabel {
    private static final long serialVersionUID = 1L;

    /**
     * Create a new smooth label instance with given font and color.
     *
     * @param font The font to use.
     * @param color The color to use.
     */
    public SmoothLabel(Font font, Color color) {
        setFont(font);
        setForeground(color);
        setOpaque(false);
    }

    /**
     * Hints are set in paint rather than paintComponent so they also apply to the border and
     * children painted by super.
     */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        super.paint(g2d);
    }
}
